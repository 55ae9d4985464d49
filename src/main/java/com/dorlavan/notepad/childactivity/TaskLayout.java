package com.dorlavan.notepad.childactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dorlavan.notepad.R;
import com.dorlavan.notepad.smallclass.CheckableLabel;
import com.dorlavan.shared_lib.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts a checklist: the header row is the title, each row a line of the text, a ticked line
 * starting with DONE_MARK.
 */
public class TaskLayout extends FrameLayout implements NoteListAdapter.AdapterListener {
    public static final String DONE_MARK = "\u2713 ";

    private List<CheckableLabel> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private NoteListAdapter adapter;
    private ItemTouchHelper touchHelper;
    /**
     * Adapter position of the row to focus once it is attached, -1 for none.
     */
    private int focusPosition = -1;

    public TaskLayout(Context context) {
        super(context);

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new NoteListAdapter(this, items);
        recyclerView.setAdapter(adapter);

        touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
                // Header and footer are not draggable, so they neither drag nor swipe.
                if (!adapter.isItemDraggable(holder))
                    return 0;
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                        ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            }

            @Override
            public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current,
                                       RecyclerView.ViewHolder target) {
                return adapter.isItemDraggable(target);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder,
                                  RecyclerView.ViewHolder target) {
                return adapter.onItemMove(holder.getAdapterPosition(), target.getAdapterPosition());
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                adapter.onItemDismiss(holder.getAdapterPosition());
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Rows are dragged by their handle.
                return false;
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if (recyclerView.getChildAdapterPosition(view) == focusPosition) {
                    focusPosition = -1;
                    UiUtils.focusAndShowKeyboard(getContext(), (EditText) view.findViewById(R.id.list_item_text));
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });

        addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    void setContentListener(Activity activity) {
        adapter.setContentListener(activity);
    }

    /**
     * isNew is true when a note is opened (not a change), false when new text replaces it.
     */
    void setContent(String title, String text, boolean isNew) {
        items.clear();
        for (String line : text.split("\n")) {
            CheckableLabel item = new CheckableLabel();
            item.checked = line.startsWith(DONE_MARK);
            item.label = item.checked ? line.substring(DONE_MARK.length()) : line;
            items.add(item);
        }
        adapter.currentText = title;
        adapter.notifyDataSetChanged();
        adapter.notifyContentChanged(!isNew);
    }

    String getTitle() {
        return adapter.currentText;
    }

    String getText() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0)
                text.append('\n');
            if (items.get(i).checked)
                text.append(DONE_MARK);
            text.append(items.get(i).label);
        }
        return text.toString();
    }

    Intent getShareIntent() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getTitle());
        share.putExtra(Intent.EXTRA_TITLE, getTitle());
        share.putExtra(Intent.EXTRA_TEXT, getText());
        return share;
    }

    void setReadOnly(boolean isReadOnly) {
        adapter.setReadOnly(isReadOnly);
    }

    @Override
    public void onItemDismissed(int index) {
        items.remove(index - 1);
        adapter.notifyItemRemoved(index);
        adapter.notifyContentChanged(true);
    }

    @Override
    public void onItemInserted(int pos, String data) {
        CheckableLabel item = new CheckableLabel();
        item.label = data;
        items.add(pos, item);
        // Adapter positions are one past list indexes because of the header.
        focusPosition = pos + 1;
        adapter.notifyItemInserted(pos + 1);
        recyclerView.scrollToPosition(pos + 1);
        adapter.notifyContentChanged(true);
    }

    @Override
    public void onNoteTextChanged(String data) {
        // The row being edited is the one holding the focus; its EditText keeps its item in the tag.
        View focused = recyclerView.findFocus();
        if (focused != null && focused.getTag() instanceof CheckableLabel)
            ((CheckableLabel) focused.getTag()).label = data;
        adapter.notifyContentChanged(true);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        touchHelper.startDrag(holder);
    }
}
