/*
 * A text input that keeps the keyboard's enter (action) key usable. After the base class has
 * filled in the editor options, it removes the flag that would hide that action. Apart from that
 * one step, all three constructors pass straight to the base class.
 */
package com.dorlavan.notepad.smallclass;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class EditTextTask extends AppCompatEditText
{  
    public EditTextTask(Context context)
    {
        super(context);

    }

    public EditTextTask(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public EditTextTask(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        InputConnection conn = super.onCreateInputConnection(outAttrs);
        // This must run after super has filled outAttrs, or the base class would set the flag
        // again.
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return conn;
    }

}
