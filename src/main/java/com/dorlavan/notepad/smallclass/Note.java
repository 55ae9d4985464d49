package com.dorlavan.notepad.smallclass;

import java.io.Serializable;

/**
 * Note object. Used as from database same and vice versa
 *
 */
public class Note implements Serializable
{
	public String title = "";
	public String description = "";
	public long dateChanged  = 0;
	public int bgColor = 0;
	/**
	 * NoteList sets 1 when the row's type column is 1, else 0.
	 */
	public int checklist = 0;
	public boolean isImportant = false;
	public long id = -1;
	public String folderUuid = "";
	public boolean selected = false;
}
