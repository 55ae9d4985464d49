/*
 * Shows the user's notes in a RecyclerView, loading them from the notes database according to the
 * drawer item that is checked, the search text and the chosen sort order. A tap opens a note in
 * EditActivity. A long press starts a multi-select action mode whose menu restores, deletes,
 * recolors, copies a color from, or moves the selected notes to a folder. A swipe deletes one note
 * and offers a Snackbar undo. The shared state is the notes list, which the adapter displays
 * directly, together with each note's selected flag and selectedCount. Preference changes, Drive
 * sync completion and resume all go through loadNotes to refresh the list, and the activity also
 * tracks the remove-ads purchase state.
 */
package com.dorlavan.notepad;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.dorlavan.notepad.childactivity.EditActivity;
import com.dorlavan.notepad.helper.ItemTouchCallback;
import com.dorlavan.notepad.smallactivity.LockActivity;
import com.dorlavan.notepad.smallclass.Note;
import com.dorlavan.notepad.smallclass.NoteList;
import com.dorlavan.notepad.smallclass.SortOptions;
import com.dorlavan.shared_lib.UiUtils;
import com.dorlavan.shared_lib.ActivityHelper.AdEvent;
import com.dorlavan.shared_lib.ActivityHelper.AdInfo;
import com.dorlavan.shared_lib.colorpickerdialog.ColorPickerDialog;
import com.dorlavan.shared_lib.old.ApplicationGlobal;
import com.dorlavan.shared_lib.old.BaseThemeActivity;
import com.dorlavan.shared_lib.old.DriveClient;
import com.dorlavan.shared_lib.old.ThemePreferenceOld;
import com.dorlavan.shared_lib.smallclass.ScrollAwareFABBehavior;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

/**
 * Implements NoteAdapter.ItemActionListener so the adapter reports clicks, long clicks and swipes
 * to this activity by position in notes.
 */
public class MainActivity extends NotesDrawerActivity implements NoteAdapter.ItemActionListener {

    private RecyclerView recyclerView;
    private FloatingActionButton fab;
    private StaggeredGridLayoutManager staggeredLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Latched to true once a remove-ads SKU is verified as available; after that onSkuVerified
     * returns at once.
     */
    private boolean adsRemoved = false;
    private SortOptions sorter = new SortOptions();
    private NoteAdapter adapter = null;
    /**
     * Number of notes whose selected flag is set; toggleSelection ends the action mode when it
     * drops to zero.
     */
    private int selectedCount = 0;
    /**
     * Background color stored by the copy action; zero means nothing was copied, so the color
     * picker then starts from the first selected note's color.
     */
    private int lastColor = 0;
    /**
     * Passed to notes.setFilter on every loadNotes; the search view updates it on each text
     * change.
     */
    private String searchQuery = "";
    /**
     * The same instance is handed to the adapter in onCreate, so it is changed in place and never
     * replaced.
     */
    private NoteList notes = new NoteList();

    /*
     * Screen orientation helper function
     */
    public static int getOrientation(Context context) {
        // Compares pixel width with height instead of reading the configuration, so a square
        // display (equal sides) counts as landscape.
        return context.getResources().getDisplayMetrics().widthPixels <
                context.getResources().getDisplayMetrics().heightPixels ?
                Configuration.ORIENTATION_PORTRAIT :
                Configuration.ORIENTATION_LANDSCAPE;
    }

    private void openNote(Note note) {
        Intent i = new Intent(this,EditActivity.class);
        // The note travels as an intent extra under this key; btnAddClick passes a new, unsaved
        // note the same way.
        i.putExtra("EditActivity.note.in",note);
        startActivity(i);
    }

    /*
     * Sorting for notes selected Functions
     */
    private void applySortOrder(SortOptions.SortOrder order) {
        sorter.setSortOrder(order);
        // Reloads with the new sort column, then stores the index so that onCreate and
        // onCreateOptionsMenu can restore it.
        loadNotes(checkedItem);
        defaultPrefs.edit().putInt("pref_sorting_main_list",
                sorter.getSortIndex(order)).apply();
    }


    /*
     * Delete the given notes or move them to trash, with undo
     */
    private void deleteNotes(final NoteList selectedNotes) {
        // delete note logic
        ContentValues cv = new ContentValues();
        // Inside the trash a note is stamped with a deletion time; elsewhere it is only flagged
        // is_del = 1, which is what the trash query in loadNotes selects.
        if (isTrashSelected()) {
            cv.put("date_deleted", Calendar.getInstance().getTimeInMillis());
        } else {
            cv.put("is_del", 1);
        }
        // The id list feeds a SQL IN clause; buildIdList needs at least one note, and both callers
        // pass a non-empty list.
        String ids = buildIdList(selectedNotes);
        NotesDatabaseHelper.updateNotes(this, cv, "_id IN (" + ids + ")");

        // Refreshes the home-screen widgets so they reflect the changed notes.
        WidgetProvider.updateAllWidgets(this);

        // The index of the first note is taken before removal. It drives the single-item
        // notifications and is where undo reinserts the note. Example: swiping index 3 of 10
        // notifies removal at 3 and rebinds from 3 to the end.
        final int position = notes.indexOf(selectedNotes.get(0));
        notes.removeAll(selectedNotes);

        // Without an action mode this is the swipe path, which animates a single removal. With a
        // multi-selection the removed notes need not be adjacent, so the mode ends and the whole
        // list is rebound.
        if (actionMode == null) {
            adapter.notifyItemRemoved(position);
            adapter.notifyItemRangeChanged(position, adapter.getItemCount());
        } else {
            actionMode.finish();
            adapter.notifyDataSetChanged();
        }

        int mes = isTrashSelected() ? R.string.main_event_deleted : R.string.main_event_added_to_trash;
        // Shows the Snackbar for 4000 ms; the undo listener captures selectedNotes and position
        // from this call.
        Snackbar.make(findViewById(R.id.main_root_view), mes, 4000).setAction(R.string.undo_factory, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues cv = new ContentValues();
                // Undo clears the timestamp and sets is_del to 1 inside the trash, so the note
                // stays there, or to 0 elsewhere, which brings it back from the trash.
                cv.putNull("date_deleted");
                cv.put("is_del", isTrashSelected() ? 1 : 0);
                String ids = buildIdList(selectedNotes);
                NotesDatabaseHelper.updateNotes(MainActivity.this, cv, "_id IN (" + ids + ")");

                // A single note goes back at its old index with its selection cleared. Several
                // notes are reloaded from the database instead, because their original positions
                // were not kept.
                if (selectedNotes.size() == 1) {
                    selectedNotes.get(0).selected = false;
                    notes.add(position, selectedNotes.get(0));
                    adapter.notifyItemInserted(position);
                    adapter.notifyItemRangeChanged(position, adapter.getItemCount());
                } else {
                    loadNotes(checkedItem);
                }
            }
        }).show();

    }

    /**
     * Joins the ids with ", ": for ids 4, 9 and 12 it returns "4, 9, 12". The first element is
     * read before the loop, so the list must not be empty.
     */
    private String buildIdList(List<Note> notes) {
        String ids = ""+ notes.get(0).id;
        for (int i = 1, c = notes.size() ; i < c; i++) {
            ids += ", " + notes.get(i).id;
        }
        return ids;
    }

    private void toggleSelection(Note note) {
        // The count follows the flag's current value, before the flag is flipped below.
        selectedCount = (note.selected) ? selectedCount - 1 : selectedCount + 1;

        // Deselecting the last selected note ends the action mode and returns before this method
        // flips the note's flag.
        if (selectedCount == 0) {
            actionMode.finish();
            return;
        }

        note.selected = !note.selected;
        adapter.notifyDataSetChanged();

        // extra actions
        if (actionMode == null) {
            // The first selection starts the action mode; later selections reuse it.
            actionMode = startSupportActionMode(new ActionModeCallback());
        }
        UiUtils.hideKeyboard(this);
        // The action menu is rebuilt because the copy item is only visible when exactly one note
        // is selected.
        updateActionMenu();
    }

    private void refreshForPreference(String key) {
        // Keys that only change how notes are drawn just rebind the list; the folder sort key
        // reloads the drawer's folders.
        if (key.equals("pref_font_type_descr") ||
                key.equals("pref_main_size_descr") ||
                key.equals("pref_main_style_descr") ||
                key.equals("pref_main_color_title") ||
                key.equals("pref_main_color_descr")) {
            adapter.notifyDataSetChanged();
        }
        if (key.equals("pref_sort_folders")) {
            reloadFolders();
        }
    }

    /*
     * Whether the screen is large or bigger
     */
    public static boolean isTablet(Context context) {
        // Masks the size bits of screenLayout, so LARGE and XLARGE screens both count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /*
     * Load the notes shown for the given navigation item
     */
    private void loadNotes(MenuItem menuItem) {
        // checkedItem can still be null before any navigation item is chosen; then nothing is
        // loaded or reset.
        if (menuItem == null) return;

        checkedItem = menuItem;

        notes.setFilter(searchQuery);
        if (checkedItem.getItemId() == R.id.menu_all_notes) {
            // When "pref_is_open_all_notes" is set, All notes lists every note not in the trash.
            // Otherwise it lists only notes outside any folder, where uuid_folder is empty or
            // null.
            if (defaultPrefs.getBoolean("pref_is_open_all_notes", false)) {
                notes.loadNotes(this,
                        "is_del = 0",
                        sorter.getSortColumn());
            } else {
                notes.loadNotes(this,
                        "is_del = 0 AND (uuid_folder = '' OR uuid_folder is null)",
                        sorter.getSortColumn());
            }
        } else {
            if (isTrashSelected()) {
                notes.loadNotes(this,
                        "is_del = 1",
                        sorter.getSortColumn());
            } else if (hasActionView(checkedItem)) {
                notes.loadNotes(this,
                        "is_del = 0 AND uuid_folder = '" + menuItem.getTitleCondensed() + "'",
                        sorter.getSortColumn());
            }
        }

        // A reload ends any running selection mode.
        if (actionMode != null) {
            actionMode.finish();
        }

        // The add button is hidden in the trash and shown again elsewhere if it was hidden.
        if (!isTrashSelected() && !fab.isShown()) {
            fab.show();
            ScrollAwareFABBehavior.show(fab);
        } else if (isTrashSelected()) {
            fab.hide();
        }

        // optionsMenu stays null until onCreateOptionsMenu runs; sorting is hidden while the trash
        // is shown.
        if (optionsMenu != null) {
            MenuItem m = optionsMenu.findItem(R.id.menu_main_sort);
            m.setVisible(!isTrashSelected());
        }

        selectedCount = 0;
        adapter.notifyDataSetChanged();
    }

    /*
     * Apply every stored preference to the list
     */
    private void applyAllPreferences() {
        // Runs every stored key through refreshForPreference, which acts only on the display keys
        // and pref_sort_folders; this needs adapter to exist already.
        Map<String, ?> prefs = defaultPrefs.getAll();
        Set<String> keys = prefs.keySet();

        for (int i = 0, c = keys.size(); i < c; i++) {
            refreshForPreference(keys.toArray()[i].toString());
        }
    }

    private String getSelectedIds() {
        // Collects the selected notes in list order; at least one must be selected, because
        // buildIdList reads the first element.
        List<Note> selectedNotes = new ArrayList<>();

        for (int i = 0, c = notes.size(); i < c; i++) {
            if (notes.get(i).selected) {
                selectedNotes.add(notes.get(i));
            }
        }

        return buildIdList(selectedNotes);
    }

    @Override
    protected void updateActionMenu() {
        // The trash offers restore. Other views offer color, offer copy only when exactly one note
        // is selected, and offer move when at least one folder without a deletion date exists.
        if (isTrashSelected()) {
            actionMenu.findItem(R.id.menu_action_main_restore).setVisible(true);
        } else {
            actionMenu.findItem(R.id.menu_action_main_color).setVisible(true);
            MenuItem menuItem = actionMenu.findItem(R.id.menu_action_main_copy);
            menuItem.setVisible(selectedCount == 1);

            Cursor cursor = NotesDatabaseHelper.getDatabase(this).query(
                    "folders", null,
                    "date_deleted is null", null,
                    null,null,
                    "_id");
            if (cursor!=null && cursor.getCount()>0) {
                actionMenu.findItem(R.id.menu_action_main_move).setVisible(true);
                SubMenu sub = actionMenu.findItem(R.id.menu_action_main_move).getSubMenu();
                // The move submenu is rebuilt from scratch on each update, so folders added or
                // removed since the last call are reflected.
                sub.clear();
                int i = 0;
                // group 1 marks the move-to-folder entries
                while (cursor.moveToNext()) {
                    // Each entry uses the folder's _id as its item id and its query position as
                    // its order; onActionMenuItem uses the group and the id to run the move.
                    sub.add(1,
                            (int) cursor.getLong(cursor.getColumnIndex("_id")),
                            i++,
                            cursor.getString(cursor.getColumnIndex("name")));
                }
            }
            cursor.close();
            // Pairs with the getDatabase call above.
            NotesDatabaseHelper.releaseDatabase();
        }
    }

    /*
     * Delete the note at the given position
     */
    @Override
    public void onItemSwiped(int position) {
        // Wraps the swiped note in a one-element list so it takes the same delete path as a
        // multi-selection, undo included.
        NoteList selectedNotes = new NoteList();
        selectedNotes.add(notes.get(position));
        deleteNotes(selectedNotes);
    }

    @Override
    public void inflateMainMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
    }

    @Override
    protected void onOtherItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_archive:
                // Opens the folder dialog with no folder.
                showFolderEditDialog(null);
                break;
            case R.id.nav_more_apps:
                purchaseRemoveAds();
                break;
            case R.id.menu_trash:
            case R.id.menu_all_notes:
                loadNotes(menuItem);
                break;
            case R.id.menu_preferences:
                startActivity(new Intent(this, PreferencesActivity.class));
                break;
            case R.id.menu_main_rate:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String packageName = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
                    // Opens the store page for this package; any failure, including having no app
                    // to handle market links, is shown as an error toast.
                    intent.setData(Uri.parse("market://details?id=" + packageName));
                    startActivity(intent);
                } catch (Throwable e) {
                    UiUtils.showErrorToast(this, e.toString());
                }
                break;
        }
        // Drawer folder entries, which carry an action view, load that folder's notes.
        if (hasActionView(menuItem)) {
            loadNotes(menuItem);
        }
    }

    /*
     * Purchase verification
     */
    @Override
    public void onPurchaseVerified(AdEvent which, AdInfo event) {
        // A verified purchase is always reported as available.
        onSkuVerified(event.getSku(), true);
        ((ApplicationGlobal)getApplication()).trackAd(which, event);
    }

    /*
     * call, that changed preferences
     */
    @Override
    public void onPreferenceChanged(String key) {
        refreshForPreference(key);
        // Widgets are refreshed when the app password or the description color changes.
        if (key.equals("password_app") || key.equals("pref_main_color_descr")) {
            WidgetProvider.updateAllWidgets(this);
        }
        if (key.equals("pref_language")) {
            // Choosing a non-default language finishes this activity and starts it again with
            // CLEAR_TOP so it is rebuilt; switching back to default does not restart it.
            if (!defaultPrefs.getString(key, "default").equals("default")) {
                finish();
                Intent i = new Intent(this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }
        if (key.equals("pref_main_list_grid")) {
            // Grid is the default. onCreate also calls this path to choose the first layout
            // manager, so both managers must already exist by then.
            boolean isGrid = defaultPrefs.getBoolean("pref_main_list_grid", true);
            recyclerView.setLayoutManager(isGrid ? staggeredLayoutManager : linearLayoutManager);
        }
    }

    @Override
    public void onSkuVerified(String skuIds, boolean isAvailable) {
        // After ads have been removed, later verifications are ignored.
        if (adsRemoved) return;

        boolean hit = false;
        if (skuIds.equals("remove_ads_new")) {
            hit = true;
        }
        if (skuIds.equals("remove_ads")) {
            hit = true;
        }

        if (hit) {
            // Either SKU counts. Its availability goes into is_ok_billing_admob, which
            // purchaseRemoveAds checks before starting another purchase.
            prefs.edit().putBoolean("is_ok_billing_admob", isAvailable).apply();

            refreshAdState();

            if (isAvailable) {
                navigationView.getMenu().findItem(R.id.nav_more_apps).setVisible(false);
            }

            if (isAvailable)
                adsRemoved = true;

            // is_buy_item_admob is only ever set to true here, never cleared.
            if (isAvailable && !prefs.getBoolean("is_buy_item_admob", false)) {
                prefs.edit().putBoolean("is_buy_item_admob", true).apply();
            }
        }
    }

    @Override
    protected void clearSelection() {

        // Resets both the per-note flags and the counter so they stay consistent.
        selectedCount = 0;
        for (int i = 0, c = notes.size(); i < c; i++) {
            notes.get(i).selected = false;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClicked(int position) {
        // While selecting, a tap toggles the note instead of opening it.
        if (actionMode != null) {
            toggleSelection(notes.get(position));
        } else {
            openNote(notes.get(position));
        }
    }

    @Override
    protected void onActionMenuItem(MenuItem menuItem) {
        int size = notes.size();
        if (menuItem.getItemId() == R.id.menu_action_main_select_all) {
            // Select-all marks every note, sets the count to the list size and keeps the action
            // mode open.
            for (int i = 0; i < size; i++) {
                notes.get(i).selected = true;
            }
            selectedCount = size;
            adapter.notifyDataSetChanged();
            updateActionMenu();
            return;
        }

        final NoteList selectedNotes = new NoteList();
        for (int i = 0; i < size; i++) {
            if (notes.get(i).selected) {
                selectedNotes.add(notes.get(i));
            }
        }

        // No other action has anything to do without a selection.
        if (selectedNotes.isEmpty()) return;

        // The ids and cv are final because the color listener uses them later, after this method
        // has returned.
        final String ids = getSelectedIds();
        final ContentValues cv = new ContentValues();
        // Decides whether the action mode ends after the switch. Color keeps it open, because the
        // picker closes it on a choice. Move keeps it open so the folder submenu can be used.
        boolean needFinish = true;

        switch (menuItem.getItemId()) {
            case R.id.menu_action_main_restore:
                // Restore drops the notes from the trash view and clears is_del; date_deleted is
                // left unchanged.
                notes.removeAll(selectedNotes);
                cv.put("is_del", 0);
                NotesDatabaseHelper.updateNotes(this,
                        cv,
                        "_id IN (" + ids + ")");
                break;
            case R.id.menu_action_main_del_forever:
                // deleteNotes finishes the action mode itself, so the method returns here and
                // skips the shared finish below.
                final NoteList delete = new NoteList();
                delete.addAll(selectedNotes);
                deleteNotes(delete);
                return;
            case R.id.menu_action_main_color:
                int defaultColor = selectedNotes.get(0).bgColor;
                // The picker starts from the copied color if there is one, or else from the first
                // selected note's color. With lastColor 0 and a red first note, it opens on red.
                int color = lastColor == 0 ? defaultColor : lastColor;
                final ColorPickerDialog dialog = new ColorPickerDialog(this, color);
                dialog.setColorPickerListener(new ColorPickerDialog.ColorPickerListener() {
                    @Override
                    public void onColorChanged(int color) {
                        for (int i = 0; i < selectedNotes.size(); i++) {
                            // The choice is applied to the notes in memory and in the database,
                            // and then the action mode ends.
                            selectedNotes.get(i).bgColor = color;
                        }
                        cv.put("bg_color", color);
                        NotesDatabaseHelper.updateNotes(MainActivity.this,
                                cv,
                                "_id IN (" + ids + ")");
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                    }
                });
                dialog.show();
                needFinish = false;
                break;
            case R.id.menu_action_main_copy:
                // Stores the single selected note's color for a later color action.
                lastColor = selectedNotes.get(0).bgColor;
                break;
            case R.id.menu_action_main_move:
                needFinish = false;
                break;
        }

        // move to folder
        if (menuItem.getGroupId() == 1) {
            NotesDatabaseHelper.execSql(MainActivity.this, "update notes set uuid_folder = (select uuid from folders where _id = " + menuItem.getItemId() + ") where _id IN (" + ids + ")");
            NotesDatabaseHelper.updateNotes(MainActivity.this,
                    cv,
                    "_id IN (" + ids + ")");
            loadNotes(checkedItem);
            needFinish = false;
        }

        if (needFinish)
            actionMode.finish();
        adapter.notifyDataSetChanged();
    }

    public void btnAddClick(View btn) {
        // Does nothing until a navigation item is checked.
        if (checkedItem == null)
            return;
        Note note = new Note();
        // A new note goes into the folder currently shown, or into no folder (empty uuid) from All
        // notes or the trash.
        note.folderUuid = hasActionView(checkedItem) ? checkedItem.getTitleCondensed().toString() : "";
        note.checklist = 0;
        note.bgColor = ContextCompat.getColor(this, R.color.note_default);
        openNote(note);
    }

    /*
     * Items per tablet, phone horizontally and vertically
     */
    public int getSpanCount() {
        // Gives the column count: a phone shows 2 columns in portrait and 3 in landscape, and a
        // tablet shows 3 and 4.
        int orientation = getOrientation(this);
        if (isTablet(this)) {
            return orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    4:
                    3;
        } else {
            return orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    3:
                    2;
        }
    }

    @Override
    public void onItemLongClicked(int position) {
        // start selection mode
        if (selectedCount == 0) {
            toggleSelection(notes.get(position));
        }
    }

    /*
     * Advertising
     */
    @Override
    protected void purchaseRemoveAds() {
        boolean hideButtons = prefs.getBoolean("is_ok_billing_admob", false);
        // No new purchase is started once billing has reported the item as owned.
        if (hideButtons) return;

        billingVerifier.saveVerifyToken("remove_ads_new");
    }

    @Override
    public int getPrimaryAdSetting() {
        return -200;
    }

    @Override
    public int getSecondaryAdSetting() {
        return -200;
    }

    @Override
    public String getBase64PublicKey() {
        return "YOUR_BASE64_PUBLIC_KEY";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //process password activity
        if (requestCode == 0) {
            if (resultCode != RESULT_OK) {
                finish();
            }
        }
    }

    /*
     * Screen change orientation
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the staggered grid depends on orientation; the linear list always has a single
        // column.
        staggeredLayoutManager.setSpanCount(getSpanCount());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseThemeActivity.applyTheme(this, null);

        // set listener for preferences
        defaultPrefs.registerOnSharedPreferenceChangeListener(this);

        // A non-empty app password shows the lock screen first; its result is handled in
        // onActivityResult.
        if (!defaultPrefs.getString("password_app", "").isEmpty()) {
            Intent i = new Intent(this, LockActivity.class);
            startActivityForResult(i, 0);
        }

        fab = (FloatingActionButton) findViewById(R.id.main_btn_add);
        fab.setBackgroundTintList(ColorStateList.valueOf(ThemePreferenceOld.getActionBarColor(this)));

        // The SKUs are set before refreshAdState and startSetup so that both can see them.
        billingVerifier.setSkus(new String[]{"remove_ads_new", "remove_ads"});
        refreshAdState();
        billingVerifier.startSetup();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Shows the add button again when the list is scrolled back to the top. For the
                // grid the first span's first visible position is checked.
                boolean topReached = (linearLayoutManager == recyclerView.getLayoutManager() &&
                        linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
                topReached = topReached || (staggeredLayoutManager == recyclerView.getLayoutManager() &&
                        staggeredLayoutManager.findFirstVisibleItemPositions(null)[0] == 0);

                if (topReached) {
                    ScrollAwareFABBehavior.show(fab);
                }
            }
        });

        // Both managers must exist before the grid preference is applied just below.
        linearLayoutManager = new LinearLayoutManager(this);
        staggeredLayoutManager = new StaggeredGridLayoutManager(getSpanCount(), StaggeredGridLayoutManager.VERTICAL);
        onPreferenceChanged("pref_main_list_grid");

        adapter = new NoteAdapter(this, notes);
        recyclerView.setAdapter(adapter);
        // The touch callback gets the adapter, which reports swipes back through onItemSwiped.
        ItemTouchCallback callback = new ItemTouchCallback(adapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);

        // -1 is passed through to SortOptions when no sort order has been stored.
        sorter.setSortIndex(defaultPrefs.getInt("pref_sorting_main_list", -1));
        // Runs after the adapter is set, because refreshForPreference may notify it.
        applyAllPreferences();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept so that loadNotes can hide the sort item in the trash.
        optionsMenu = menu;

        int sorting = defaultPrefs.getInt("pref_sorting_main_list", -1);
        menu.findItem(sorter.getMenuItemIdByIndex(sorting)).setChecked(true);

        SearchView sv = (SearchView) menu.findItem(R.id.menu_main_search).getActionView();
        sv.setQueryHint(menu.findItem(R.id.menu_main_search).getTitle());
        // Each text change stores the query and reloads, so filtering is live; submitting returns
        // false and leaves the default handling.
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchQuery = newText;
                loadNotes(checkedItem);
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The drawer toggle gets the first chance to handle the click.
        if (drawerToggle.onOptionsItemSelected(menuItem)) {
            return true;
        }

        // Checkable sort items are toggled before being applied.
        if (menuItem.isCheckable()) {
            menuItem.setChecked(!menuItem.isChecked());
        }

        switch (menuItem.getItemId()) {
            case R.id.menu_main_sort_byAbc:
                applySortOrder(SortOptions.SortOrder.byAbc);
                return true;
            case R.id.menu_main_sort_byChanged:
                applySortOrder(SortOptions.SortOrder.byChanged);
                return true;
            case R.id.menu_main_sort_byCreated:
                applySortOrder(SortOptions.SortOrder.byCreated);
                return true;
            case R.id.menu_main_sort_byColor:
                applySortOrder(SortOptions.SortOrder.byColor);
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads notes and folders so that database changes made while the activity was paused
        // show up.
        loadNotes(checkedItem);

        reloadFolders();
    }

    @Override
    public void update(Observable observable, Object obj) {
        super.update(observable, obj);
        // The observable is expected to pass a DriveState; only WORK_FINISHED reloads, and only
        // once a navigation item is checked.
        DriveClient.DriveState state = ((DriveClient.DriveState) obj);

        switch (state) {
            case WORK_FINISHED:
                if (checkedItem != null) {
                    loadNotes(checkedItem);
                    reloadFolders();
                }
                break;
        }
    }
}
