package com.dorlavan.shared_lib.colorpickerdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Sliders for alpha (hidden unless setAlphaSliderVisible(true)), red, green and blue above a
 * preview of the colour. OK passes the colour to the listener; with the alpha slider hidden the
 * colour is opaque.
 */
public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener,
        DialogInterface.OnClickListener {

    public interface ColorPickerListener {
        void onColorChanged(int color);
    }

    private final SeekBar[] bars = new SeekBar[4];
    private final ColorPickerPanelView preview;
    private ColorPickerListener listener;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        for (int i = 0; i < bars.length; i++) {
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            bars[i].setOnSeekBarChangeListener(this);
            layout.addView(bars[i]);
        }
        bars[0].setVisibility(View.GONE);
        preview = new ColorPickerPanelView(context, null);
        layout.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT, 3 * padding);
        setColor(initialColor);
        setView(layout);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
    }

    public void setColor(int color) {
        bars[0].setProgress(Color.alpha(color));
        bars[1].setProgress(Color.red(color));
        bars[2].setProgress(Color.green(color));
        bars[3].setProgress(Color.blue(color));
        onProgressChanged(null, 0, false);
    }

    public void setAlphaSliderVisible(boolean visible) {
        bars[0].setVisibility(visible ? View.VISIBLE : View.GONE);
        onProgressChanged(null, 0, false);
    }

    public void setColorPickerListener(ColorPickerListener listener) {
        this.listener = listener;
    }

    private int getColor() {
        int alpha = bars[0].getVisibility() == View.VISIBLE ? bars[0].getProgress() : 255;
        return Color.argb(alpha, bars[1].getProgress(), bars[2].getProgress(), bars[3].getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        preview.setColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.onColorChanged(getColor());
    }
}
