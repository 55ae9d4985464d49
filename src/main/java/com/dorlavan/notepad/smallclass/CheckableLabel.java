/*
 * A text label paired with a checked flag, both public and mutable.
 */
package com.dorlavan.notepad.smallclass;

public class CheckableLabel
{
	public String label = "";
	public boolean checked = false;
}
