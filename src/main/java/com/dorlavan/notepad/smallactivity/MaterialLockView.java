package com.dorlavan.notepad.smallactivity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots drawn on the canvas. A touch running across the dots joins them into a pattern;
 * when the finger lifts the listener gets the cells and the pattern as text: the cell indexes
 * (row * 3 + column) as digits, e.g. "0367".
 */
public class MaterialLockView extends View
{
    private static final Cell[] CELLS = new Cell[9];

    static
    {
        for (int i = 0; i < 9; i++) {
            CELLS[i] = new Cell(i / 3, i % 3);
        }
    }

    private final List<Cell> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.Animate;
    private OnPatternListener listener;
    private boolean inProgress;
    private float touchX, touchY;

    public MaterialLockView(Context context)
    {
        super(context);
    }

    public MaterialLockView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener)
    {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode)
    {
        displayMode = mode;
        invalidate();
    }

    private float centerX(Cell cell)
    {
        return getWidth() * (cell.column * 2 + 1) / 6f;
    }

    private float centerY(Cell cell)
    {
        return getHeight() * (cell.row * 2 + 1) / 6f;
    }

    private Cell hitCell(float x, float y)
    {
        // A dot is hit within a third of a cell's size around its centre.
        float hit = Math.min(getWidth(), getHeight()) / 9f;
        for (Cell cell : CELLS) {
            if (Math.abs(x - centerX(cell)) < hit && Math.abs(y - centerY(cell)) < hit) {
                return cell;
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int color = displayMode == DisplayMode.Correct ? 0xFF4CAF50 : displayMode == DisplayMode.Wrong ? 0xFFF44336 : 0xFF2196F3;
        float radius = Math.min(getWidth(), getHeight()) / 30f;
        for (Cell cell : CELLS) {
            paint.setColor(pattern.contains(cell) ? color : Color.GRAY);
            canvas.drawCircle(centerX(cell), centerY(cell), radius, paint);
        }
        if (pattern.isEmpty()) {
            return;
        }
        paint.setColor(color);
        paint.setStrokeWidth(radius);
        float x = centerX(pattern.get(0)), y = centerY(pattern.get(0));
        for (Cell cell : pattern) {
            canvas.drawLine(x, y, centerX(cell), centerY(cell), paint);
            x = centerX(cell);
            y = centerY(cell);
        }
        if (inProgress) {
            canvas.drawLine(x, y, touchX, touchY, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled()) return false;

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Each touch starts a new pattern; falls through so the down point may hit a dot.
            pattern.clear();
            displayMode = DisplayMode.Animate;
            inProgress = true;
        case MotionEvent.ACTION_MOVE:
            // One move may carry several samples: the older ones are hit-tested first.
            for (int i = 0; i <= event.getHistorySize(); i++) {
                boolean current = i == event.getHistorySize();
                touchX = current ? event.getX() : event.getHistoricalX(i);
                touchY = current ? event.getY() : event.getHistoricalY(i);
                Cell cell = hitCell(touchX, touchY);
                if (cell != null && !pattern.contains(cell)) {
                    pattern.add(cell);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            inProgress = false;
            if (!pattern.isEmpty() && listener != null) {
                StringBuilder rawData = new StringBuilder();
                for (Cell c : pattern) {
                    rawData.append(c.row * 3 + c.column);
                }
                listener.onPatternDetected(pattern, rawData.toString());
            }
            break;
        }
        invalidate();
        return true;
    }

    /** A dot of the grid. */
    public static class Cell
    {
        public final int row, column;

        Cell(int row, int column)
        {
            this.row = row;
            this.column = column;
        }
    }

    /** Display mode: the pattern's colour. */
    public enum DisplayMode
    {
        Correct, Animate, Wrong
    }

    /** Pattern listener, called when the finger lifts after at least one dot. */
    public static class OnPatternListener
    {
        public void onPatternDetected(List<Cell> pattern, String rawData)
        {
        }
    }
}
