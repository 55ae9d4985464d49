/*
 * Drives the home-screen widget end to end through Robolectric's shadow widget manager. A widget
 * is created, its configuration activity picks a note, colours and a text size, and each test then
 * reads the keys stored under the widget id in the "widget_preference" file and the views built
 * from the widget's last remote views. The tests also cover the PIN lock in front of
 * configuration, opening the note from the widget, reopening the settings from the editor, and key
 * removal when the widget is deleted.
 */
package com.dorlavan.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavan.notepad.childactivity.EditActivity;
import com.dorlavan.notepad.childactivity.TaskLayout;
import com.dorlavan.notepad.smallactivity.LockActivity;
import com.dorlavan.notepad.smallclass.Note;
import com.dorlavan.shared_lib.colorpickerdialog.ColorPickerDialog;
import com.dorlavan.shared_lib.smallclass.EditTextMicLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Context ctx = TestSupport.context();
    /**
     * The shadow manager creates widget ids and keeps, per id, the view inflated from the last
     * remote views pushed to it. The helper text() reads those views.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));
    /**
     * Per-widget settings live here under keys made of the widget id plus "_id", "_color",
     * "_color_text" or "_size_text". For example, widget 5's note id is stored under "5_id".
     */
    private final SharedPreferences sp = ctx.getSharedPreferences("widget_preference", Context.MODE_PRIVATE);

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private ActivityController<WidgetConfigActivity> config(Intent intent) {
        // setup() runs create, start and resume. Tests that check closing on a missing id or an
        // empty list read isFinishing() right after it.
        return Robolectric.buildActivity(WidgetConfigActivity.class, intent).setup();
    }

    private Intent place(int id) {
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    }

    /**
     * Clicking a colour panel opens a ColorPickerDialog, which the test takes as the latest alert
     * dialog. The test sets the colour and presses the positive button, then idles the main looper
     * so callbacks posted by the dialog run before any assertion.
     */
    private void pickColor(Activity activity, int panel, int color) {
        activity.findViewById(panel).performClick();
        ColorPickerDialog dialog = (ColorPickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.setColor(color);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView text(int widgetId, int viewId) {
        // Reads the widget's current view, so it reflects only the most recent update pushed to
        // the manager.
        return widgets.getViewFor(widgetId).findViewById(viewId);
    }

    @Test
    public void pickedNoteIsShownInChosenLook() {
        // A checklist note whose first line starts with DONE_MARK. That first line is expected to
        // be the only struck-through row on the widget.
        Note note = new Note();
        note.title = "Shop";
        note.description = TaskLayout.DONE_MARK + "milk\nbread";
        note.checklist = 1;
        note.id = NotesDatabaseHelper.saveNote(ctx, note);
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        WidgetConfigActivity activity = config(place(id)).get();

        pickColor(activity, R.id.cpv_text, Color.RED);
        pickColor(activity, R.id.cpv_background, 0x8000FF00);
        ((EditTextMicLayout) activity.findViewById(R.id.et_input_size)).setText("20");
        RecyclerView list = activity.findViewById(R.id.rvView);
        assertEquals(1, list.getAdapter().getItemCount());
        // Tapping a note card commits the choice. The activity stores every pending setting,
        // updates the widget and sets RESULT_OK with the widget id.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(note.id, sp.getLong(id + "_id", -1));
        assertEquals(Color.RED, sp.getInt(id + "_color_text", 0));
        assertEquals(0x8000FF00, sp.getInt(id + "_color", 0));
        assertEquals("Shop", text(id, R.id.widgetTextNotesTitle).getText().toString());
        TextView body = text(id, R.id.widgetTextMessages);
        // The shown text equals the stored description, mark included. Only the strikethrough span
        // changes the look, and it covers "milk" alone.
        assertEquals(note.description, body.getText().toString());
        Spanned shown = (Spanned) body.getText();
        StrikethroughSpan[] struck = shown.getSpans(0, shown.length(), StrikethroughSpan.class);
        assertEquals(1, struck.length);
        assertEquals("milk", shown.subSequence(shown.getSpanStart(struck[0]), shown.getSpanEnd(struck[0])).toString());
        assertEquals(Color.RED, body.getCurrentTextColor());
        // The size is kept in scaled pixels. getTextSize() returns pixels, so dividing by
        // scaledDensity gets back the entered 20.
        assertEquals(20f, body.getTextSize() / ctx.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        ImageView back = widgets.getViewFor(id).findViewById(R.id.iv_drawable);
        // The background colour tints the image through an SRC_ATOP filter, and its alpha byte
        // 0x80 becomes an image alpha of 128.
        assertEquals(new PorterDuffColorFilter(0x8000FF00, PorterDuff.Mode.SRC_ATOP), back.getColorFilter());
        assertEquals(0x80, back.getImageAlpha());
        // With no password set, the lock overlay stays gone.
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.lockLayout).getVisibility());
    }

    @Test
    public void sizeThatIsNoWholeNumberKeepsTheOldSize() {
        // "99999999999" is beyond int range, so it does not parse as a size and the stored 20 is
        // kept. The word "twelve" in the later edit session fails the same way.
        Note note = TestSupport.note("Shop", "milk", "");
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        sp.edit().putInt(id + "_size_text", 20).apply();
        WidgetConfigActivity activity = config(place(id)).get();
        ((EditTextMicLayout) activity.findViewById(R.id.et_input_size)).setText("99999999999");
        ((RecyclerView) activity.findViewById(R.id.rvView)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.card_view).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(note.id, sp.getLong(id + "_id", -1));
        assertEquals(20, sp.getInt(id + "_size_text", 0));

        // With the is_edit_widget extra the activity edits an existing widget and saves when it is
        // destroyed, instead of on a card tap.
        ActivityController<WidgetConfigActivity> edit = config(place(id).putExtra("WidgetConfigActivity.is_edit_widget", true));
        ((EditTextMicLayout) edit.get().findViewById(R.id.et_input_size)).setText("twelve");
        // Running pause, stop and destroy is what triggers the save in edit mode. Without it
        // nothing would be written.
        edit.pause().stop().destroy();
        assertEquals(20, sp.getInt(id + "_size_text", 0));
    }

    @Test
    public void tapOpensTheNoteAsEditedFromTheList() {
        Note note = TestSupport.note("Shop", "milk", "");
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        sp.edit().putLong(id + "_id", note.id).apply();
        // Pushes views for every widget, so the new widget shows the note stored under its "_id"
        // key.
        WidgetProvider.updateAllWidgets(ctx);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) main.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.card_view).performClick();
        ActivityController<EditActivity> edit = Robolectric.buildActivity(EditActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ((TextView) edit.get().findViewById(R.id.body)).setText("eggs");
        edit.pause().stop().destroy();
        assertEquals("eggs", text(id, R.id.widgetTextMessages).getText().toString());

        widgets.getViewFor(id).findViewById(R.id.widgetLayoutMessages).performClick();
        // The widget's click starts the editor from the application context, not from an activity,
        // so the started intent is read from the application's shadow.
        Intent open = shadowOf((Application) ctx).getNextStartedActivity();
        assertEquals("eggs", ((Note) open.getSerializableExtra("EditActivity.note.in")).description);
    }

    @Test
    public void lockedConfigWaitsForPinAndWidgetHidesText() {
        TestSupport.note("Diary", "secret", "");
        TestSupport.setPref("password_app", LockActivity.encrypt("1234"));
        TestSupport.setPref("use_old_password", false);
        TestSupport.setPref("password_app_type", LockActivity.TYPE_PIN);
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        WidgetConfigActivity activity = config(place(id)).get();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LockActivity.class.getName(), asked.intent.getComponent().getClassName());

        LockActivity lock = Robolectric.buildActivity(LockActivity.class, asked.intent).setup().get();
        ((EditTextMicLayout) lock.findViewById(R.id.pin_text_layout)).setText("1234");
        // After the correct PIN, the back button finishes LockActivity. Its result code is then
        // handed back to the waiting configuration by hand.
        lock.findViewById(R.id.back_note_btn).performClick();
        assertTrue(lock.isFinishing());
        shadowOf(activity).receiveResult(asked.intent, shadowOf(lock).getResultCode(), null);
        assertFalse(activity.isFinishing());
        RecyclerView list = activity.findViewById(R.id.rvView);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performClick();

        assertEquals("Diary", text(id, R.id.widgetTextNotesTitle).getText().toString());
        assertEquals("", text(id, R.id.widgetTextMessages).getText().toString());
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.lockLayout).getVisibility());

        // Leaving the lock without the PIN closes the settings of the next widget.
        WidgetConfigActivity other = config(place(id + 1)).get();
        // Cancelling the lock finishes the configuration with RESULT_CANCELED, so no settings are
        // stored for that id.
        shadowOf(other).receiveResult(shadowOf(other).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }

    @Test
    public void closesWithoutNotesOrWidgetId() {
        // With no notes there is nothing to pick, so the activity finishes at once with
        // RESULT_CANCELED.
        WidgetConfigActivity empty = config(place(7)).get();
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());

        TestSupport.note("Shop", "milk", "");
        // An intent without EXTRA_APPWIDGET_ID also finishes the activity, even when a note
        // exists.
        ActivityController<WidgetConfigActivity> noId = config(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE));
        assertTrue(noId.get().isFinishing());
        noId.pause().stop().destroy();
    }

    @Test
    public void editorOpensWidgetSettingsWhichSaveOnCloseAndRemovalDropsKeys() {
        Note note = TestSupport.note("Shop", "milk", "");
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        sp.edit().putLong(id + "_id", note.id).putInt(id + "_size_text", 20).apply();
        WidgetProvider.updateAllWidgets(ctx);
        widgets.getViewFor(id).findViewById(R.id.widgetLayoutMessages).performClick();
        Intent open = shadowOf((Application) ctx).getNextStartedActivity();
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, open).setup().get();
        shadowOf(edit).clickMenuItem(5); // EditActivity's "Widget settings"
        Intent settings = shadowOf(edit).getNextStartedActivity();

        ActivityController<WidgetConfigActivity> controller = config(settings);
        WidgetConfigActivity activity = controller.get();
        // The settings intent from the editor carries the widget id and the edit flag, so the
        // activity stays open even though nothing has been picked.
        assertFalse(activity.isFinishing());
        pickColor(activity, R.id.cpv_text, Color.BLUE);
        ((EditTextMicLayout) activity.findViewById(R.id.et_input_size)).setText("");
        controller.pause().stop().destroy();

        assertEquals(Color.BLUE, sp.getInt(id + "_color_text", 0));
        assertEquals(20, sp.getInt(id + "_size_text", 0));
        assertEquals(Color.BLUE, text(id, R.id.widgetTextMessages).getCurrentTextColor());

        ctx.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(ctx, WidgetProvider.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        for (String key : new String[] {"_id", "_color", "_color_text", "_size_text"})
            assertFalse(key, sp.contains(id + key));
    }
}
