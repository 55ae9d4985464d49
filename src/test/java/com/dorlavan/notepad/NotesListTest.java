/*
 * Robolectric tests of the main note list. They cover which notes each view shows (all notes, a
 * folder, trash and the action bar's dropdown), search, the grid or linear layout, sort orders
 * that survive a restart, swipe to trash with undo, the selection action mode, and adding,
 * renaming and deleting folders. Helpers bind a fresh card for every adapter position to read
 * titles whatever is on screen. They read and write note and folder columns directly through
 * NotesDatabaseHelper, releasing the database after each use, and drain the main looper before
 * touching laid-out views or the snackbar.
 */
package com.dorlavan.notepad;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlavan.shared_lib.colorpickerdialog.ColorPickerDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotesListTest {
    /**
     * The stored sort preference value that, as the expected title lists show, orders notes
     * alphabetically by title.
     */
    private static final int SORT_BY_ABC = 3;
    /**
     * Kept so a test can stop and destroy the running activity before starting a fresh one.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private MainActivity start() {
        // setup() takes the activity through create, start and resume, so the list and its menus
        // exist on return.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static RecyclerView list(MainActivity a) {
        return a.findViewById(R.id.recyclerView);
    }

    /** The cards the list's adapter binds, in order. */
    private static List<CardView> cards(MainActivity a) {
        // Binding a new holder per position covers every item, including ones never laid out on
        // screen.
        RecyclerView.Adapter adapter = list(a).getAdapter();
        List<CardView> cards = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // View type 0 is passed for every position, so all cards are built the same way.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list(a), 0);
            adapter.bindViewHolder(holder, i);
            cards.add((CardView) holder.itemView);
        }
        return cards;
    }

    private static List<String> titles(MainActivity a) {
        List<String> titles = new ArrayList<>();
        for (CardView card : cards(a)) {
            titles.add(((TextView) card.findViewById(R.id.note_title)).getText().toString());
        }
        return titles;
    }

    private static Menu optionsMenu(MainActivity a) {
        // The options menu lives in the Toolbar that serves as the action bar.
        return ((Toolbar) a.getWindow().getDecorView().findViewById(R.id.action_bar)).getMenu();
    }

    private static MenuItem folderItem(MainActivity a, String name) {
        // Looks a folder up by its drawer title; null means it is not listed, which several
        // asserts rely on.
        Menu folders = a.navigationView.getMenu().findItem(R.id.menu_folders).getSubMenu();
        for (int i = 0; i < folders.size(); i++) {
            if (folders.getItem(i).getTitle().toString().equals(name)) return folders.getItem(i);
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void longClick(MainActivity a, int position) {
        // Drains the main looper first so pending layout has run and a holder exists at that
        // position.
        idle();
        list(a).findViewHolderForAdapterPosition(position).itemView.performLongClick();
    }

    private static void action(MainActivity a, int id) {
        // Runs the contextual action menu's item as if it had been tapped.
        a.actionMenu.performIdentifierAction(id, 0);
    }

    private static void undo(MainActivity a) {
        idle();
        // snackbar_action is the action button of the Snackbar shown after a removal.
        a.findViewById(R.id.snackbar_action).performClick();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void addFolder(MainActivity a, String name) {
        // Selecting the drawer's archive entry opens a dialog with a text field; the name is typed
        // there and confirmed.
        a.onNavigationItemSelected(a.navigationView.getMenu().findItem(R.id.menu_archive));
        ((EditText) shadowOf(dialog()).getView()).setText(name);
        ok(dialog());
    }

    private static void set(long id, String column, Object value) {
        ContentValues cv = new ContentValues();
        // Every value is stored as its string form, so colour ints go in as signed decimal text.
        cv.put(column, String.valueOf(value));
        NotesDatabaseHelper.updateNotes(TestSupport.context(), cv, "_id = " + id);
    }

    private static String get(String table, String column, String where) {
        Cursor c = NotesDatabaseHelper.getDatabase(TestSupport.context())
                .query(table, new String[]{column}, where, null, null, null, null);
        // Only the first matching row is read, so the where clause should select a single row.
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        // Paired with the getDatabase call above.
        NotesDatabaseHelper.releaseDatabase();
        return value;
    }

    private static long trashed(String title, String folder) {
        long id = TestSupport.note(title, "", folder).id;
        set(id, "is_del", 1);
        return id;
    }

    @Test
    public void eachViewListsItsNotesSearchFiltersAndGridSwitches() {
        TestSupport.setPref("pref_sorting_main_list", SORT_BY_ABC);
        String work = TestSupport.folder("Work");
        String home = TestSupport.folder("Home");
        TestSupport.note("Milk", "buy", "");
        TestSupport.note("Bread", "bake", "");
        TestSupport.note("Report", "draft", work);
        TestSupport.note("Garden", "water", home);
        // Old is trashed while in Work, so it must show in trash and not in Work.
        trashed("Old", work);
        MainActivity a = start();
        // Filed and trashed notes are left out at start, which leaves Bread and Milk in
        // alphabetical order.
        assertEquals(Arrays.asList("Bread", "Milk"), titles(a));

        // the drawer, newest folder first: Home, Work
        a.onNavigationItemSelected(a.navigationView.getMenu().findItem(R.id.menu_folders).getSubMenu().getItem(1));
        assertEquals(Arrays.asList("Report"), titles(a));
        a.onNavigationItemSelected(a.navigationView.getMenu().findItem(R.id.menu_trash));
        assertEquals(Arrays.asList("Old"), titles(a));
        // Sorting is hidden while the trash is shown.
        assertFalse(optionsMenu(a).findItem(R.id.menu_main_sort).isVisible());
        // the action-bar list: app name, Home, Work, trash
        a.getSupportActionBar().setSelectedNavigationItem(1);
        assertEquals(Arrays.asList("Garden"), titles(a));
        a.getSupportActionBar().setSelectedNavigationItem(0);
        assertEquals(Arrays.asList("Bread", "Milk"), titles(a));

        SearchView search = (SearchView) optionsMenu(a).findItem(R.id.menu_main_search).getActionView();
        // "MIL" still finds Milk, so matching ignores case; "ake" finds Bread through its
        // description "bake", so descriptions are searched as well.
        search.setQuery("MIL", false);
        assertEquals(Arrays.asList("Milk"), titles(a));
        search.setQuery("ake", false);
        assertEquals(Arrays.asList("Bread"), titles(a));
        search.setQuery("", false);
        assertEquals(Arrays.asList("Bread", "Milk"), titles(a));

        assertTrue(list(a).getLayoutManager() instanceof StaggeredGridLayoutManager);
        // Only the stored value changes, yet the layout manager swaps, so the list follows the
        // preference while it is open.
        TestSupport.setPref("pref_main_list_grid", false);
        assertTrue(list(a).getLayoutManager() instanceof LinearLayoutManager);
        TestSupport.setPref("pref_main_list_grid", true);
        assertTrue(list(a).getLayoutManager() instanceof StaggeredGridLayoutManager);
    }

    @Test
    public void cardsShowAboveTheAdBannerWithTheFirst200CharactersOfTheirText() {
        StringBuilder text = new StringBuilder();
        // 25 rounds of 10 characters give 250 characters.
        for (int i = 0; i < 25; i++) text.append("abcdefghi").append(i % 10);
        TestSupport.note("Long", text.toString(), "");
        MainActivity a = start();
        // laid out as the window of a phone does it, with the unpaid banner showing
        View root = a.getWindow().getDecorView();
        // Exact 1080 by 1920 measure and layout give real sizes, so heights and visibility can be
        // checked.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View banner = (View) a.findViewById(R.id.adView).getParent();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner's parent is 50dp tall, converted to pixels by the screen density.
        assertEquals(Math.round(50 * a.getResources().getDisplayMetrics().density), banner.getHeight());
        assertTrue(list(a).getHeight() > 0);
        View card = list(a).getChildAt(0);
        // getGlobalVisibleRect returns true only when part of the card is on screen, so the banner
        // does not cover it.
        assertTrue(card.getGlobalVisibleRect(new Rect()));
        // 250 characters in, the card shows the first 200.
        assertEquals(text.substring(0, 200), ((TextView) card.findViewById(R.id.note_descr)).getText().toString());
    }

    @Test
    public void eachSortOrderOrdersTheListAndIsKeptAfterRestart() {
        long beta = TestSupport.note("Beta", "", "").id;
        long alpha = TestSupport.note("Alpha", "", "").id;
        long gamma = TestSupport.note("Gamma", "", "").id;
        set(beta, "data_changed", 300);
        set(alpha, "data_changed", 100);
        set(gamma, "data_changed", 200);
        set(beta, "bg_color", 0xFFFF0000);
        set(alpha, "bg_color", 0xFF0000FF);
        MainActivity a = start();
        // by date changed until one is chosen
        assertEquals(Arrays.asList("Beta", "Gamma", "Alpha"), titles(a));

        int[] items = {R.id.menu_main_sort_byCreated, R.id.menu_main_sort_byColor,
                R.id.menu_main_sort_byAbc, R.id.menu_main_sort_byChanged};
        // Each order matches the menu item at the same index. By creation, notes made Beta, Alpha,
        // Gamma come out newest first: Gamma, Alpha, Beta.
        List<List<String>> orders = Arrays.asList(Arrays.asList("Gamma", "Alpha", "Beta"),
                Arrays.asList("Gamma", "Beta", "Alpha"), Arrays.asList("Alpha", "Beta", "Gamma"),
                Arrays.asList("Beta", "Gamma", "Alpha"));
        for (int i = 0; i < items.length; i++) {
            optionsMenu(a).performIdentifierAction(items[i], 0);
            assertEquals(orders.get(i), titles(a));
            // The activity is destroyed and rebuilt, so the second check proves the choice was
            // stored and its menu item checked again.
            controller.pause().stop().destroy();
            a = start();
            assertEquals(orders.get(i), titles(a));
            assertTrue(optionsMenu(a).findItem(items[i]).isChecked());
        }
    }

    @Test
    public void swipeSendsANoteToTrashAndUndoPutsItBack() {
        TestSupport.setPref("pref_sorting_main_list", SORT_BY_ABC);
        TestSupport.note("A", "", "");
        long b = TestSupport.note("B", "", "").id;
        TestSupport.note("C", "", "");
        MainActivity a = start();

        // a finger drags the second card to the left, as the ItemTouchHelper sees it
        View card = list(a).findViewHolderForAdapterPosition(1).itemView;
        // The drag starts at the card's centre.
        float x = card.getLeft() + card.getWidth() / 2f;
        float y = card.getTop() + card.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Twelve events, one down, ten moves and one up, 10 ms apart and 30 px further left each
        // time: 330 px in 110 ms.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, action, x - i * 30, y, 0);
            list(a).dispatchTouchEvent(event);
            event.recycle();
        }
        // Two seconds of main-looper time let the swipe animation and the removal finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("A", "C"), titles(a));
        assertEquals("1", get("notes", "is_del", "_id = " + b));

        undo(a);
        assertEquals(Arrays.asList("A", "B", "C"), titles(a));
        assertEquals("0", get("notes", "is_del", "_id = " + b));
    }

    @Test
    public void trashRestoresAndDeletesForeverWithUndo() {
        TestSupport.setPref("pref_sorting_main_list", SORT_BY_ABC);
        TestSupport.note("Kept", "", "");
        long old = trashed("Old", "");
        long used = trashed("Used", "");
        MainActivity a = start();
        a.onNavigationItemSelected(a.navigationView.getMenu().findItem(R.id.menu_trash));
        assertEquals(Arrays.asList("Old", "Used"), titles(a));

        // Alphabetical trash order is Old, Used, so position 1 selects Used.
        longClick(a, 1);
        // In trash the action mode offers restore and hides colouring.
        assertTrue(a.actionMenu.findItem(R.id.menu_action_main_restore).isVisible());
        assertFalse(a.actionMenu.findItem(R.id.menu_action_main_color).isVisible());
        action(a, R.id.menu_action_main_restore);
        // A null actionMode shows the mode closed after the action.
        assertNull(a.actionMode);
        assertEquals(Arrays.asList("Old"), titles(a));
        assertEquals("0", get("notes", "is_del", "_id = " + used));

        longClick(a, 0);
        // Deleting forever sets date_deleted instead of removing the row, so undo can clear it
        // again.
        action(a, R.id.menu_action_main_del_forever);
        assertEquals(Arrays.asList(), titles(a));
        assertNotNull(get("notes", "date_deleted", "_id = " + old));
        undo(a);
        assertNull(get("notes", "date_deleted", "_id = " + old));
        assertEquals(Arrays.asList("Old"), titles(a));

        a.onNavigationItemSelected(a.navigationView.getMenu().findItem(R.id.menu_all_notes));
        // Used was restored, so it is back among all notes next to Kept.
        assertEquals(Arrays.asList("Kept", "Used"), titles(a));
    }

    @Test
    public void selectionColoursCopiesAColourAndMovesToAFolder() {
        TestSupport.setPref("pref_sorting_main_list", SORT_BY_ABC);
        String work = TestSupport.folder("Work");
        long a1 = TestSupport.note("A", "", "").id;
        long b1 = TestSupport.note("B", "", "").id;
        set(b1, "bg_color", 0xFF00FF00);
        MainActivity a = start();

        // copy B's colour, then give it to A: the picker starts from the copied colour
        longClick(a, 1);
        assertTrue(a.actionMenu.findItem(R.id.menu_action_main_copy).isVisible());
        action(a, R.id.menu_action_main_copy);
        longClick(a, 0);
        action(a, R.id.menu_action_main_color);
        // Confirming without choosing a colour takes the picker's starting colour, which is the
        // copied one.
        ok(dialog());
        assertEquals(String.valueOf(0xFF00FF00), get("notes", "bg_color", "_id = " + a1));

        longClick(a, 0);
        action(a, R.id.menu_action_main_select_all);
        // Copy is offered only while a single note is selected.
        assertFalse(a.actionMenu.findItem(R.id.menu_action_main_copy).isVisible());
        action(a, R.id.menu_action_main_color);
        ColorPickerDialog picker = (ColorPickerDialog) dialog();
        picker.setColor(0xFF336699);
        ok(picker);
        assertNull(a.actionMode);
        for (long id : new long[]{a1, b1}) {
            assertEquals(String.valueOf(0xFF336699), get("notes", "bg_color", "_id = " + id));
        }
        for (CardView card : cards(a)) {
            // Freshly bound cards show the new colour, so binding reads the stored value.
            assertEquals(0xFF336699, card.getCardBackgroundColor().getDefaultColor());
        }

        longClick(a, 0);
        Menu folders = a.actionMenu.findItem(R.id.menu_action_main_move).getSubMenu();
        // The move submenu lists folders; Work is the only one.
        assertEquals("Work", folders.getItem(0).getTitle().toString());
        folders.performIdentifierAction(folders.getItem(0).getItemId(), 0);
        assertEquals(work, get("notes", "uuid_folder", "_id = " + a1));
        // A left the view it was shown in, leaving only B.
        assertEquals(Arrays.asList("B"), titles(a));
    }

    @Test
    public void foldersAreAddedRenamedAndDeletedWithTheirNotesToTrash() {
        String work = TestSupport.folder("Work");
        long report = TestSupport.note("Report", "", work).id;
        MainActivity a = start();

        addFolder(a, "Home");
        assertNotNull(folderItem(a, "Home"));
        // The only folder whose uuid is not Work's is the one just added.
        assertEquals("Home", get("folders", "name", "uuid <> '" + work + "'"));
        // Four dropdown entries: the app name, Home, Work and trash.
        assertEquals(4, a.getSupportActionBar().getNavigationItemCount());

        folderItem(a, "Work").getActionView().performClick();
        // Item 0 of a folder's dialog renames it; item 1 deletes it.
        shadowOf(dialog()).clickOnItem(0);
        ((EditText) shadowOf(dialog()).getView()).setText("Job");
        ok(dialog());
        assertEquals("Job", get("folders", "name", "uuid = '" + work + "'"));
        assertNull(folderItem(a, "Work"));

        folderItem(a, "Job").getActionView().performClick();
        shadowOf(dialog()).clickOnItem(1);
        ok(dialog());
        // Deleting a folder sets its date_deleted and sends its notes to trash.
        assertNotNull(get("folders", "date_deleted", "uuid = '" + work + "'"));
        assertNull(folderItem(a, "Job"));
        assertEquals("1", get("notes", "is_del", "_id = " + report));
        a.onNavigationItemSelected(a.navigationView.getMenu().findItem(R.id.menu_trash));
        assertEquals(Arrays.asList("Report"), titles(a));
    }

    @Test
    public void barAndDrawerStayOnTheShownEntryWhenFoldersChange() {
        String work = TestSupport.folder("Work");
        TestSupport.note("Loose", "", "");
        TestSupport.note("Report", "", work);
        trashed("Old", "");
        MainActivity a = start();

        // the action-bar list: app name, folders newest first, trash last
        a.onNavigationItemSelected(folderItem(a, "Work"));
        addFolder(a, "Home");
        // Home is newest, so it goes in at index 1 and the open Work moves from 1 to 2 while
        // staying selected.
        assertEquals(2, a.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(Arrays.asList("Report"), titles(a));
        a.onNavigationItemSelected(folderItem(a, "Home"));
        assertEquals(1, a.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(Arrays.asList(), titles(a));

        a.onNavigationItemSelected(a.navigationView.getMenu().findItem(R.id.menu_trash));
        addFolder(a, "Car");
        // After Car is added, trash sits after the app name, Car, Home and Work, at index 4.
        assertEquals(4, a.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(Arrays.asList("Old"), titles(a));
        a.onNavigationItemSelected(folderItem(a, "Work"));
        assertEquals(Arrays.asList("Report"), titles(a));
        assertTrue(folderItem(a, "Work").isChecked());

        // the open folder is deleted: all notes are shown
        folderItem(a, "Work").getActionView().performClick();
        shadowOf(dialog()).clickOnItem(1);
        ok(dialog());
        // Deleting the open folder falls back to index 0; Report went to trash, leaving Loose.
        assertEquals(0, a.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(Arrays.asList("Loose"), titles(a));
        a.onNavigationItemSelected(folderItem(a, "Home"));
        assertEquals(Arrays.asList(), titles(a));
    }
}
