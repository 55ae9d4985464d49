/*
 * A seek bar shown vertically. Measuring and size changes swap width and height, so the base class
 * lays itself out as a normal horizontal bar. Drawing rotates the canvas 90 degrees into the tall
 * bounds. Touches map the finger's vertical position to progress, with the top giving 0 and the
 * bottom giving the maximum.
 */
package com.dorlavan.notepad.smallclass;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar
{
    
    public VerticalSeekBar(Context context)
    {
        super(context);
    }
    public VerticalSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onDraw(Canvas c)
    {
        // A 90° rotation about the top-left corner would push the drawing out of view, so the
        // shift by -width brings it back inside the view's bounds.
        c.rotate(90);
        c.translate(0, -getWidth());
        super.onDraw(c);
    }  
    
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The specs are passed swapped, so the base measures a horizontal bar; its result is then
        // swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
    
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // The base class sees the horizontal size, to match the swapped measuring.
        super.onSizeChanged(h, w, oldh, oldw);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A disabled bar returns false, so its touches are not consumed.
        if( ! isEnabled() ) return false;

        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
            // Progress comes out as max × y / height, truncated. For example, with max 100, height
            // 200 and y 50, i is 100 − 25 = 75, so progress becomes 25.
            int i = getMax()-(int) (getMax() * event.getY() / getHeight());
            setProgress(getMax()-i);
            // The size-change handling is run again with the current dimensions after the progress
            // changes.
            onSizeChanged(getWidth(), getHeight(), 0, 0);                
            break;
        case MotionEvent.ACTION_CANCEL:
            break;        
        }
        // Every other action is also consumed.
        return true;        
    }

}
