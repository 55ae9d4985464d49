/*
 * Sets up a home-screen note widget: the note it shows, its background and text colors, and its
 * text size. The values are stored in "widget_preference" under keys prefixed by the widget id. To
 * create a widget, it asks for the app password if one is set and lists undeleted notes; a tap on
 * a note saves the settings, redraws the widget through WidgetProvider.updateWidget and returns
 * RESULT_OK. When opened with the edit extra, the note list is hidden and the settings are saved
 * in onDestroy. The result is set to RESULT_CANCELED up front, so leaving without choosing a note
 * reports a cancel to the host.
 */
package com.dorlavan.notepad;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dorlavan.notepad.smallactivity.LockActivity;
import com.dorlavan.notepad.smallclass.Note;
import com.dorlavan.notepad.smallclass.NoteList;
import com.dorlavan.shared_lib.UiUtils;
import com.dorlavan.shared_lib.colorpickerdialog.ColorPickerDialog;
import com.dorlavan.shared_lib.colorpickerdialog.ColorPickerPanelView;
import com.dorlavan.shared_lib.smallclass.EditTextMicLayout;

public class WidgetConfigActivity extends AppCompatActivity implements NoteAdapter.ItemActionListener {
    private EditTextMicLayout textInput;
    private ColorPickerPanelView textColorPanel;
    private ColorPickerPanelView backgroundColorPanel;

    /**
     * Read from the launching intent's extras; if it is still invalid after that, the activity
     * finishes.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private NoteList notes = new NoteList();
    /**
     * Carries the widget id back to the widget host with whichever result is set.
     */
    private Intent resultIntent;

    /**
     * Stores the chosen note's id and its colors. With the checkbox ticked, the background comes
     * from the note and the stored text color is left unchanged. Otherwise both colors come from
     * the panels.
     */
    private void saveWidgetSettings(long noteId) {
        Note note = notes.findById(noteId);

        SharedPreferences.Editor editor = getSharedPreferences("widget_preference", Context.MODE_PRIVATE).edit();
        editor.putLong(widgetId + "_id", note.id);
        if (((CheckBox) findViewById(R.id.checkbox_use_color)).isChecked()) {
            editor.putInt(widgetId + "_color", note.bgColor);
        }
        else {
            editor.putInt(widgetId + "_color", backgroundColorPanel.getColor());
            editor.putInt(widgetId + "_color_text", textColorPanel.getColor());
        }
        // An empty size field, or one that holds no whole number, keeps the previous size.
        if (textInput.getText().length() != 0) {
            try {
                editor.putInt(widgetId + "_size_text", Integer.parseInt(textInput.getText()));
            } catch (NumberFormatException ignored) {
            }
        }

        editor.apply();

        // The widget is redrawn here because onUpdate is not called for a widget that has a
        // configuration activity.
        WidgetProvider.updateWidget(this, AppWidgetManager.getInstance(this), widgetId);
    }

    @Override
    public void onItemClicked(int position) {
        // Saves before setting RESULT_OK, so the host adds a widget whose settings are already
        // stored.
        saveWidgetSettings(notes.get(position).id);

        // положительный ответ
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onItemLongClicked(int position) {

    }

    @Override
    public void onItemSwiped(int position) {

    }

    /**
     * Request 0 is the LockActivity password check; any result other than OK closes the screen
     * with the canceled result, so no widget is added.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0: {
                if (resultCode != Activity.RESULT_OK) finish();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // finish does not end onCreate, so the code below still runs for an invalid id.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        // создаем intent для возврата результата
        resultIntent = new Intent();
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Canceled by default until a note is chosen.
        setResult(RESULT_CANCELED, resultIntent);

        setContentView(R.layout.activity_widget_settings);
        
        SharedPreferences preferences = getSharedPreferences("widget_preference", Context.MODE_PRIVATE);

        textInput = findViewById(R.id.et_input_size);
        textColorPanel = findViewById(R.id.cpv_text);
        backgroundColorPanel = findViewById(R.id.cpv_background);
        backgroundColorPanel.setColor(preferences.getInt(widgetId + "_color", Color.WHITE));
        textColorPanel.setColor(preferences.getInt(widgetId + "_color_text", Color.BLACK));
        // Shows this widget's stored values, or 14 as the size and white and black as the colors
        // when none are stored.
        textInput.setText(String.valueOf(preferences.getInt(widgetId + "_size_text", 14)));

        RecyclerView recyclerView = findViewById(R.id.rvView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        NoteAdapter noteAdapter = new NoteAdapter(this, notes);
        noteAdapter.setLocked(true);
        recyclerView.setAdapter(noteAdapter);

        // Edit mode returns early: it hides the note list and the color checkbox, skips the
        // password check and note loading, and saves in onDestroy, so the widget keeps its note.
        if (getIntent().getBooleanExtra("WidgetConfigActivity.is_edit_widget", false)) {
            recyclerView.setVisibility(View.GONE);
            findViewById(R.id.checkbox_use_color).setVisibility(View.GONE);
            return;
        }

        // загружаем пароль приложения
        String password = PreferenceManager.getDefaultSharedPreferences(this).getString("password_app", "");
        if (!password.isEmpty()) {
            Intent intent = new Intent(this, LockActivity.class);
            // ждем окончения ввода пароул
            startActivityForResult(intent, 0);
        }

        // Only notes with is_del = 0 are offered.
        notes.loadNotes(this, "is_del = 0", "_id");
        noteAdapter.notifyDataSetChanged();
        
        // With no notes to choose, a toast explains and the screen closes with the canceled
        // result.
        if (notes.isEmpty()) {
            UiUtils.showToast(this, getString(R.string.widget_settings_notes_empty_message));
            finish();
        }
    }

    /**
     * In edit mode, saves the panel colors and a valid size every time the activity is destroyed,
     * then redraws the widget; the note id is not changed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

		if (getIntent().getBooleanExtra("WidgetConfigActivity.is_edit_widget", false)) {
			SharedPreferences.Editor editor = getSharedPreferences("widget_preference", Context.MODE_PRIVATE).edit();
			editor.putInt(widgetId + "_color", backgroundColorPanel.getColor());
			editor.putInt(widgetId + "_color_text", textColorPanel.getColor());
			if (textInput.getText().length() != 0) {
				try {
					editor.putInt(widgetId + "_size_text", Integer.parseInt(textInput.getText()));
				} catch (NumberFormatException ignored) {
				}
			}
			editor.apply();

			WidgetProvider.updateWidget(this, AppWidgetManager.getInstance(this), widgetId);
        }
    }

    public void onUseSelectedColorClick(View view) {
        boolean checked = ((CheckBox) view).isChecked();

        LinearLayout customColorLayout = findViewById(R.id.custom_color);
        // INVISIBLE hides the custom color controls but keeps their space in the layout.
        customColorLayout.setVisibility(checked ? View.INVISIBLE : View.VISIBLE);
    }

    public void btnColorClick(View view) {
        ColorPickerDialog colorPicker = new ColorPickerDialog(this, textColorPanel.getColor());
        colorPicker.setColorPickerListener(new ColorPickerDialog.ColorPickerListener() {
            @Override
            public void onColorChanged(int color) {
                textColorPanel.setColor(color);
            }
        });
        colorPicker.show();
    }

    public void btnBackgroundClick(View view) {
        ColorPickerDialog colorPicker = new ColorPickerDialog(this, backgroundColorPanel.getColor());
        
        // Only the background picker offers alpha, because updateWidget applies the background's
        // alpha as the widget image's opacity.
        colorPicker.setAlphaSliderVisible(true);
        
        colorPicker.setColorPickerListener(new ColorPickerDialog.ColorPickerListener() {
            @Override
            public void onColorChanged(int color) {
                backgroundColorPanel.setColor(color);
            }
        });

        colorPicker.show();
    }
}
