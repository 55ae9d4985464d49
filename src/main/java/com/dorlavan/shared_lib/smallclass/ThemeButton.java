/*
 * An AppCompatButton that sets white text in every constructor and can build a rounded,
 * press-aware gradient background from a single color. setGradientBackground gets a second color
 * from UiUtils.adjustBrightness and makes a normal gradient and a reversed one. It rounds both
 * through setParamsGradient and installs them in a StateListDrawable.
 */
package com.dorlavan.shared_lib.smallclass;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.dorlavan.shared_lib.UiUtils;

//**********************************************************
//            class: ThemeButton
//**********************************************************
public class ThemeButton extends AppCompatButton
{

    //----------------------------------------
    //            applyTheme
    //----------------------------------------
    private void applyTheme()
    {
        // Runs after the super constructor, so it overrides any text color coming from XML
        // attributes or a style.
        setTextColor(Color.WHITE);
    }
    //end applyTheme


    //----------------------------------------
    //            setParamsGradient
    //----------------------------------------
    private void setParamsGradient(GradientDrawable gd)
    {
        // Both state drawables get this same corner radius, from UiUtils.dpToPx(10).
        int cornerRadiusPx = UiUtils.dpToPx(10);
        gd.setCornerRadius(cornerRadiusPx);
    }
    //end setParamsGradient


    //----------------------------------------
    //            setGradientBackground
    //----------------------------------------
    public void setGradientBackground(int color)
    {
        int lighterColor = UiUtils.adjustBrightness(color, 0.2f);
        // BOTTOM_TOP puts the first array color at the bottom, so the normal state runs from color
        // up to lighterColor, and the pressed state swaps them to flip the shading.
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{color, lighterColor});
        GradientDrawable gradientPressed = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{lighterColor, color});


        setParamsGradient(gradient);
        setParamsGradient(gradientPressed);

        StateListDrawable selector = new StateListDrawable();
        // The pressed entry must be added before the empty state set, because StateListDrawable
        // uses the first matching entry and an empty set matches every state.
        selector.addState(new int[]{android.R.attr.state_pressed}, gradientPressed);
        selector.addState(new int[]{}, gradient);

        setBackgroundDrawable(selector);
    }
    //end setGradientBackground


    //----------------------------------------
    //            constructors
    //----------------------------------------
    public ThemeButton(Context context)
    {
        super(context);
        applyTheme();
    }

    public ThemeButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyTheme();
    }

    public ThemeButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        applyTheme();
    }
    //end constructors

}
