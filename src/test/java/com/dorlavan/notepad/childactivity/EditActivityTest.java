/*
 * Drives the note editor, reached from the main list, through Robolectric. The tests cover saving
 * new and edited notes, skipping untouched or empty ones, checklist ticking, adding, swiping and
 * dragging, conversion between text and checklist, speech input and sharing, read-only mode, the
 * line seek bar across recreation, the lock in front of a widget-opened note, and the chosen font.
 * The two controller fields link the helpers: startMain() must run before tapNote(), openEditor()
 * or leaveEditor(), and leaveEditor() needs an editor opened by openEditor().
 */
package com.dorlavan.notepad.childactivity;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorlavan.notepad.MainActivity;
import com.dorlavan.notepad.NotesDatabaseHelper;
import com.dorlavan.notepad.R;
import com.dorlavan.notepad.TestSupport;
import com.dorlavan.notepad.WidgetConfigActivity;
import com.dorlavan.notepad.WidgetProvider;
import com.dorlavan.notepad.smallactivity.LockActivity;
import com.dorlavan.notepad.smallclass.Note;
import com.dorlavan.notepad.smallclass.NoteList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    private ActivityController<MainActivity> main;
    private ActivityController<EditActivity> edit;

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Moves the main looper's clock forward by the given time, running every task due by then,
     * including delayed posts.
     */
    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Saves a note whose last change was at the given time. */
    private static Note note(String title, String text, int checklist, long changed) {
        Note note = new Note();
        note.title = title;
        note.description = text;
        note.checklist = checklist;
        note.id = NotesDatabaseHelper.saveNote(TestSupport.context(), note);
        note.dateChanged = changed;
        NotesDatabaseHelper.updateNote(TestSupport.context(), note);
        return note;
    }

    /**
     * The argument is a raw SQL selection, for example "1 = 1" for every note or "_id = 3" for
     * one.
     */
    private static NoteList load(String where) {
        NoteList notes = new NoteList();
        notes.loadNotes(TestSupport.context(), where, null);
        return notes;
    }

    private MainActivity startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    private RecyclerView list() {
        return main.get().findViewById(R.id.recyclerView);
    }

    /**
     * Uses the on-screen child index, which equals the adapter position only while the list is
     * scrolled to its top, as it is for these short lists.
     */
    private CharSequence card(int position, int id) {
        return ((TextView) list().getChildAt(position).findViewById(id)).getText();
    }

    /** Starts the editor with the intent MainActivity started last. */
    private EditActivity openEditor() {
        // getNextStartedActivity() removes the intent it returns, so each call starts the editor
        // only once. Main is paused first to mirror a real switch of screens, and the 300 ms idle
        // lets the editor's delayed setup run.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        edit = Robolectric.buildActivity(EditActivity.class, intent).setup();
        idle(300);
        return edit.get();
    }

    private EditActivity tapNote(int position) {
        list().getChildAt(position).findViewById(R.id.card_view).performClick();
        return openEditor();
    }

    /** Leaves the editor (it saves in onPause) and goes back to the list. */
    private void leaveEditor() {
        // The editor saves on pause. Resuming main afterwards lets the list reload, and idle(0)
        // runs what the resume posted, so cards reflect the saved note.
        edit.pause().stop().destroy();
        main.resume();
        idle(0);
    }

    private static void choose(EditActivity editor, String title) {
        // A fresh menu is built through the editor's own onCreateOptionsMenu and searched by
        // visible title. A title with no entry fails with an AssertionError naming it.
        Menu menu = new RoboMenu(editor);
        editor.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                editor.onOptionsItemSelected(menu.getItem(i));
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    private static void type(EditText view, int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static TaskLayout checklist(EditActivity editor) {
        // Relies on the tree shape: the content frame's first child, whose first child is the
        // TaskLayout. A change of the checklist layout breaks this lookup.
        ViewGroup frame = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        return (TaskLayout) frame.getChildAt(0);
    }

    private static View row(RecyclerView rows, int position) {
        // Returns null for a position not laid out, so the following findViewById would throw.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static EditText rowText(RecyclerView rows, int position) {
        return row(rows, position).findViewById(R.id.list_item_text);
    }

    /** A finger goes down at (x, y), moves by (dx, dy) in ten steps and lifts. */
    private static void drag(View view, float x, float y, float dx, float dy) {
        // Sends twelve events. Index 0 is the down at (x, y); indices 1 to 10 are moves at
        // fractions 0.1 to 1.0 of (dx, dy); index 11 is the up at the full offset, because min(i,
        // 10) caps it. With dy 90, for example, the moves go 9 pixels at a time. The 20 ms gaps
        // let touch helpers see motion over time, and the final 500 ms lets animations settle.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float step = Math.min(i, 10) / 10f;
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x + dx * step, y + dy * step, 0));
            idle(20);
        }
        idle(500);
    }

    @Test
    public void newNoteIsSavedIntoItsFolderAndListed() {
        String work = TestSupport.folder("Work");
        MainActivity activity = startMain();
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        Menu folders = nav.getMenu().findItem(R.id.menu_folders).getSubMenu();
        for (int i = 0; i < folders.size(); i++) {
            if ("Work".equals(folders.getItem(i).getTitle().toString()))
                activity.onNavigationItemSelected(folders.getItem(i));
        }
        activity.findViewById(R.id.main_btn_add).performClick();
        EditActivity editor = openEditor();
        ((EditText) editor.findViewById(R.id.title)).setText("Plan");
        ((EditText) editor.findViewById(R.id.body)).setText("one\ntwo");
        leaveEditor();

        NoteList saved = load("uuid_folder = '" + work + "'");
        assertEquals(1, saved.size());
        assertEquals("one\ntwo", saved.get(0).description);
        // A new note gets the default note colour resource as its background.
        assertEquals(editor.getColor(R.color.note_default), saved.get(0).bgColor);
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Plan", card(0, R.id.note_title).toString());
    }

    @Test
    public void editedNoteKeepsItsIdAndMovesUpByChanged() {
        // With sorting preference 1 the list orders by latest change. "Newer" (2000) comes before
        // "Old" (1000), and after the edit "Old" moves to the top.
        TestSupport.setPref("pref_sorting_main_list", 1);
        Note old = note("Old", "first", 0, 1000);
        note("Newer", "second", 0, 2000);
        startMain();
        assertEquals("Old", card(1, R.id.note_title).toString());
        ((EditText) tapNote(1).findViewById(R.id.body)).append(" and more");
        leaveEditor();

        // Two rows in total show that the edit updated the existing row instead of inserting a
        // copy.
        assertEquals(2, load("1 = 1").size());
        assertEquals("first and more", load("_id = " + old.id).get(0).description);
        assertEquals("Old", card(0, R.id.note_title).toString());
    }

    @Test
    public void untouchedAndEmptyNotesAreNotSaved() {
        Note kept = note("Kept", "text", 0, 1000);
        startMain();
        tapNote(0);
        leaveEditor();
        // Opening and leaving without a change keeps the change time at 1000, so no save happened.
        assertEquals(1000, load("_id = " + kept.id).get(0).dateChanged);

        main.get().findViewById(R.id.main_btn_add).performClick();
        EditText title = openEditor().findViewById(R.id.title);
        title.setText("x");
        // Text typed and then deleted leaves an empty new note, which is not stored, so the count
        // stays 1.
        title.setText("");
        leaveEditor();
        assertEquals(1, load("1 = 1").size());
    }

    @Test
    public void checklistRowsAreTickedAddedRemovedAndDraggedThenStruckThrough() {
        Note tasks = note("Tasks", "a\nb\nc", 1, 1000);
        startMain();
        // Row 0 of the checklist holds the title, so task rows start at 1. At the start rows 1 to
        // 3 are a, b, c.
        RecyclerView rows = (RecyclerView) checklist(tapNote(0)).getChildAt(0);
        // Ticking "a" moves it to the end: b, c, a.
        row(rows, 1).findViewById(R.id.check).performClick();
        idle(0);
        // Enter on "b" adds a focused row after it: b, d, c, a.
        type(rowText(rows, 1), KeyEvent.KEYCODE_ENTER);
        idle(300);
        assertTrue(rowText(rows, 2).hasFocus());
        rowText(rows, 2).setText("d");
        // "c" is swiped away: b, d, a.
        View c = row(rows, 3);
        // Row 3 is "c" (rows are b, d, c, a). A 220-pixel horizontal drag across its middle swipes
        // it away.
        drag(rows, 100, c.getTop() + c.getHeight() / 2f, 220, 0);
        // "b" is dragged by its handle below "d": d, b, a.
        View b = row(rows, 1);
        View handle = b.findViewById(R.id.drag_handle);
        // The drag starts at the handle's centre and moves down one and a half row heights, past
        // the middle of "d" below it, so the two swap.
        drag(rows, handle.getLeft() + handle.getWidth() / 2f, b.getTop() + b.getHeight() / 2f, 0, b.getHeight() * 1.5f);
        leaveEditor();

        Note saved = load("_id = " + tasks.id).get(0);
        assertEquals("Tasks", saved.title);
        // Ticked rows are saved after open ones, each prefixed with DONE_MARK.
        assertEquals("d\nb\n" + TaskLayout.DONE_MARK + "a", saved.description);
        Spanned shown = (Spanned) card(0, R.id.note_descr);
        StrikethroughSpan[] struck = shown.getSpans(0, shown.length(), StrikethroughSpan.class);
        assertEquals(1, struck.length);
        assertEquals("a", shown.subSequence(shown.getSpanStart(struck[0]), shown.getSpanEnd(struck[0])).toString());
    }

    @Test
    public void textConvertsToChecklistAndBack() {
        Note mix = note("Mix", "x\ny", 0, 1000);
        startMain();
        EditActivity editor = tapNote(0);
        // Conversion turns the title into row 0 and each body line into a task row, so "x" is row
        // 1 and "y" row 2.
        choose(editor, "Convert to checklist");
        idle(0);
        RecyclerView rows = (RecyclerView) checklist(editor).getChildAt(0);
        assertEquals("Mix", ((TextView) row(rows, 0)).getText().toString());
        assertEquals("y", rowText(rows, 2).getText().toString());
        row(rows, 1).findViewById(R.id.check).performClick();

        choose(editor, "Convert to text");
        assertEquals("Mix", ((TextView) editor.findViewById(R.id.title)).getText().toString());
        // Ticking "x" put it last, and converting back to text writes ticked rows with DONE_MARK
        // after the open ones.
        assertEquals("y\n" + TaskLayout.DONE_MARK + "x", ((TextView) editor.findViewById(R.id.body)).getText().toString());
        // Converting to checklist again before leaving makes the note saved as checklist 1.
        choose(editor, "Convert to checklist");
        leaveEditor();

        Note saved = load("_id = " + mix.id).get(0);
        assertEquals(1, saved.checklist);
        assertEquals("y\n" + TaskLayout.DONE_MARK + "x", saved.description);
    }

    @Test
    public void speechIsInsertedAtTheCursorAndShareGivesTitleAndText() {
        // The text holds two spaces, and the cursor goes at index 4, between them. Inserting the
        // heard "milk" there yields "Buy Milk now", with the first letter upper-cased and no
        // spaces added.
        note("Memo", "Buy  now", 0, 1000);
        startMain();
        EditActivity editor = tapNote(0);
        // Without a registered recognizer, the voice-input entry would find no activity to start.
        TestSupport.addSpeechRecognizer();
        EditText body = editor.findViewById(R.id.body);
        body.setSelection(4);

        choose(editor, "Voice input");
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Collections.singletonList("milk")));
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, heard);
        assertEquals("Buy Milk now", body.getText().toString());

        choose(editor, "Share");
        // Share starts a chooser, and the actual ACTION_SEND intent is carried inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Memo", share.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("Buy Milk now", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void readOnlyBlocksTypingUntilTheEntryLiftsIt() {
        // With the read-only preference on, a key press does not change the body. Choosing "Read
        // only" lifts it, and the next A is inserted at the cursor, which sits at 0, giving
        // "atext".
        TestSupport.setPref("pref_is_read_only_child", true);
        note("Memo", "text", 0, 1000);
        startMain();
        EditActivity editor = tapNote(0);
        EditText body = editor.findViewById(R.id.body);
        type(body, KeyEvent.KEYCODE_A);
        assertEquals("text", body.getText().toString());

        choose(editor, "Read only");
        type(body, KeyEvent.KEYCODE_A);
        assertEquals("atext", body.getText().toString());
    }

    @Test
    public void lineBarOfALongNoteSurvivesTurningTheScreen() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 150; i++) text.append("line ").append(i).append('\n');
        note("Long", text.toString(), 0, 1000);
        startMain();
        EditText body = tapNote(0).findViewById(R.id.body);
        body.setSelection(body.length());
        body.append("end");
        assertEquals(150, ((SeekBar) edit.get().findViewById(R.id.line_scroll_bar)).getProgress());
        // The bar's progress comes back before the body is laid out again.
        edit.recreate();
        idle(300);
        // After recreation the bar only has to be above zero, since its value is restored before
        // the body's layout is rebuilt.
        assertTrue(((SeekBar) edit.get().findViewById(R.id.line_scroll_bar)).getProgress() > 0);
    }

    @Test
    public void openedFromAWidgetWithAPasswordTheLockComesFirst() {
        Note memo = note("Memo", "secret", 0, 1000);
        TestSupport.setPref("password_app", "set");
        Application app = (Application) TestSupport.context();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int widget = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget_layout);
        // commit() writes synchronously, so updateAllWidgets already sees the note id for this
        // widget.
        app.getSharedPreferences("widget_preference", 0).edit().putLong(widget + "_id", memo.id).commit();
        WidgetProvider.updateAllWidgets(app);
        shadowOf(manager).getViewFor(widget).findViewById(R.id.widgetLayoutMessages).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();

        EditActivity cancelled = Robolectric.buildActivity(EditActivity.class, open).setup().get();
        Intent lock = shadowOf(cancelled).getNextStartedActivityForResult().intent;
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        shadowOf(cancelled).receiveResult(lock, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());

        EditActivity unlocked = Robolectric.buildActivity(EditActivity.class, open).setup().get();
        shadowOf(unlocked).receiveResult(shadowOf(unlocked).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        assertFalse(unlocked.isFinishing());
        choose(unlocked, "Widget settings");
        Intent settings = shadowOf(unlocked).getNextStartedActivity();
        assertEquals(WidgetConfigActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(widget, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(settings.getBooleanExtra("WidgetConfigActivity.is_edit_widget", false));
    }

    @Test
    public void chosenFontIsAppliedToTheNoteText() {
        TestSupport.setPref("pref_font_type_descr", "DejaVuSansMono.ttf");
        note("Memo", "text", 0, 1000);
        startMain();
        EditText body = tapNote(0).findViewById(R.id.body);
        assertNotNull(body.getTypeface());
        // The test expects the loader to return the identical object for the same "fonts/" path,
        // so the body's typeface must have come from that loader with the preference value.
        assertSame(EditActivity.FontLoader.getTypeface(body.getContext(), "fonts/DejaVuSansMono.ttf"), body.getTypeface());
    }
}
