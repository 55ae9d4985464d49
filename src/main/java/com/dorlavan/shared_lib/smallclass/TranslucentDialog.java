/*
 * A Dialog built with the platform Animation_Translucent style and a transparent window
 * background, so only the inflated content shows. Its setContentView(int) override inflates the
 * layout itself so that it can attach a click listener to the root view.
 */
package com.dorlavan.shared_lib.smallclass;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

//**********************************************************
//            class: TranslucentDialog
//**********************************************************
public class TranslucentDialog extends Dialog
{
    //----------------------------------------
    //            constructor
    //----------------------------------------
    public TranslucentDialog(Context context)
    {
        // The style is passed as the dialog's theme, and the window background is replaced right
        // after.
        super(context, android.R.style.Animation_Translucent);
        setTransparentBackground();
    }
    //end constructor



    //----------------------------------------
    //            setTransparentBackground
    //----------------------------------------
    private void setTransparentBackground()
    {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    //end setTransparentBackground



    //**********************************************************
    //            setContentView
    //   description: a click anywhere on the content closes the dialog
    //**********************************************************
    @Override
    public void setContentView(int layoutResId)
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with a null parent means layout_* attributes on the layout's root element are
        // not applied.
        View view = inflater.inflate(layoutResId, null, false);

        super.setContentView(view);
        // Children that handle their own clicks keep those clicks, so only taps on the rest of the
        // root reach this listener.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TranslucentDialog.this.dismiss();
            }
        });
    }
    //end setContentView

}
