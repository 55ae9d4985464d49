/*
 * Shows a list of checkable labels in a RecyclerView, framed by an editable header row at position
 * 0 and a footer row at the end, so adapter position p maps to list index p - 1. Row edits, check
 * taps, drags and footer taps go to an AdapterListener taken from the constructor's view. Content
 * changes go to a listener set through setContentListener, which must run before any edit, move or
 * check reaches the adapter. Checking a label moves it to the end of the list and rebinds every
 * row. Read-only mode disables attached rows and blocks dragging.
 */
package com.dorlavan.notepad.childactivity;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavan.notepad.PreferencesActivity;
import com.dorlavan.notepad.R;
import com.dorlavan.notepad.helper.ItemTouchListener;
import com.dorlavan.notepad.smallclass.CheckableLabel;
import com.dorlavan.shared_lib.old.ThemePreferenceOld;

import java.util.List;

class NoteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        ItemTouchListener {
    /**
     * Header text, written into the header on bind and updated by headerTextWatcher as the user
     * types, so a rebind shows the latest edit.
     */
    String currentText;
    private List<CheckableLabel> items;
    private boolean readOnly = false;
    /**
     * Null until setContentListener runs; onItemMove, notifyContentChanged, the header watcher and
     * the check tap all call it with no null check.
     */
    private TextLayout.ContentChangeListener contentListener = null;
    private AdapterListener actionListener = null;

    /**
     * The view must implement AdapterListener or the cast throws ClassCastException; the list
     * reference is kept, so moveItem reorders the caller's list.
     */
    NoteListAdapter(View listener, List<CheckableLabel> list) {
        items = list;
        actionListener = (AdapterListener) listener;
    }

    @Override
    public void onItemDismiss(int position) {
        // Only list rows react to a dismiss; onItemDismissed receives the adapter position, not the
        // list index.
        if (getItemViewType(position) == 1)
            actionListener.onItemDismissed(position);
    }

    @Override
    public boolean onItemMove(int from, int to) {
        // Subtracting one skips the header: dragging from position 3 to 1 moves list index 2 to
        // index 0.
        moveItem(from - 1, to - 1);
        contentListener.onContentChanged(true);
        // notifyItemMoved takes adapter positions, so the unshifted values are passed here.
        notifyItemMoved(from, to);
        return true;
    }

    @Override
    public boolean isItemDraggable(RecyclerView.ViewHolder holder) {
        // Only label rows are draggable; the header and footer stay fixed.
        return !readOnly && holder.getItemViewType() == 1;
    }

    private void moveItem(int from, int to) {
        // The insert index counts positions in the list after the removal: moveItem(0, 2) on [a,
        // b, c] gives [b, c, a].
        CheckableLabel data = items.remove(from);
        items.add(to, data);
    }

    void setReadOnly(boolean isReadOnly) {
        readOnly = isReadOnly;
        notifyDataSetChanged();
    }

    void setContentListener(Activity activity) {
        contentListener = (TextLayout.ContentChangeListener) activity;
    }

    void notifyContentChanged(boolean changed) {
        contentListener.onContentChanged(changed);
    }

    @Override
    public int getItemCount() {
        // One extra row each for the header and footer; an empty list still has 2 rows, the header
        // at 0 and the footer at 1.
        return items.size() + 2;
    }

    // 0: header, 1: list item, 2: footer
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == items.size() + 1) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

        if (holder instanceof NoteListAdapter.HeaderViewHolder) {

            EditText header = (EditText) holder.itemView;
            // The watcher is detached during setText so that binding is not treated as a user edit
            // and does not report a content change.
            header.removeTextChangedListener(headerTextWatcher);
            header.setText(currentText);
            header.addTextChangedListener(headerTextWatcher);
            return;

        } else if (holder instanceof NoteListAdapter.FooterViewHolder) {
            return;

        } else {

            NoteListAdapter.NoteViewHolder todo = (NoteListAdapter.NoteViewHolder) holder;
            // pos - 1 skips the header row.
            CheckableLabel item = items.get(pos - 1);

            // The tag lets the Enter key handler find this label's current index with indexOf.
            todo.editText.setTag(item);
            // Detached for the same reason as the header watcher, so binding does not send
            // onNoteTextChanged.
            todo.editText.removeTextChangedListener(itemTextWatcher);
            todo.editText.setText(item.label);
            todo.editText.addTextChangedListener(itemTextWatcher);

            if (item.checked) {
                todo.checkButton.setAlpha(255);
                // OR and AND-NOT change only the strike-through bit and leave the other paint
                // flags as they were.
                todo.editText.setPaintFlags(todo.editText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                todo.checkButton.setAlpha(80);
                todo.editText.setPaintFlags(todo.editText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {

            View headerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_header_layout, parent, false);
            return new NoteListAdapter.HeaderViewHolder(headerView);

        } else if (viewType == 2) {
            View footerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_footer_layout, parent, false);
            return new NoteListAdapter.FooterViewHolder(footerView);

        } else {
            View todoItemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_row_layout, parent, false);
            return new NoteListAdapter.NoteViewHolder(todoItemView);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only the row and its direct children are enabled or disabled; deeper descendants keep
        // their own state.
        holder.itemView.setEnabled(!readOnly);

        if (holder.itemView instanceof ViewGroup) {
            int count = ((ViewGroup) holder.itemView).getChildCount();
            // Each child is given the same enabled state as the row.
            for (int i = 0; i < count; i++) {
                ((ViewGroup) holder.itemView).getChildAt(i).setEnabled(!readOnly);
            }
        }
    }

    private TextWatcher itemTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The whole text of the edited row is sent, with no index saying which row changed.
            actionListener.onNoteTextChanged(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher headerTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            currentText = s.toString();
            contentListener.onContentChanged(true);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Implemented by the view passed to the constructor; onItemInserted takes the list index where
     * the new label goes.
     */
    interface AdapterListener {
        void onItemDismissed(int index);

        void onItemInserted(int pos, String data);

        void onNoteTextChanged(String data);

        void onStartDrag(RecyclerView.ViewHolder holder);
    }

    /**
     * Listeners are attached once per created holder and read the position or tag when the event
     * fires, because the holder is rebound to different labels as it is reused.
     */
    class NoteViewHolder extends RecyclerView.ViewHolder {
        EditText editText;
        ImageView checkButton;
        ImageView dragHandle;

        NoteViewHolder(View itemView) {
            super(itemView);

            editText = (EditText) itemView.findViewById(R.id.list_item_text);
            checkButton = (ImageView) itemView.findViewById(R.id.check);
            dragHandle = (ImageView) itemView.findViewById(R.id.drag_handle);

            PreferencesActivity.applyTextStyle(editText, false);

            dragHandle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the touch reach other handlers.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        // A touch-down on the handle starts the drag right away, without waiting
                        // for a long press.
                        actionListener.onStartDrag(NoteViewHolder.this);
                    }
                    return false;
                }
            });

            checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // NO_POSITION occurs while a layout is pending; such taps are ignored.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION)
                        return;

                    CheckableLabel item = items.get(pos - 1);// after header

                    contentListener.onContentChanged(true);
                    item.checked = !item.checked;

                    // move checked item to the bottom
                    if (item.checked) {
                        // A newly checked label goes to the last index: with four labels, tapping
                        // the row at position 2 moves index 1 to index 3. Unchecking leaves the
                        // label where it is.
                        moveItem(pos - 1, items.size() - 1);
                    }
                    // A full rebind is used because a move shifts many positions and the check
                    // styling must be refreshed.
                    notifyDataSetChanged();
                }
            });

            editText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // enter pressed create new item, or nothing happened
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                        CheckableLabel item = (CheckableLabel) v.getTag();
                        // The index is looked up from the tag rather than the holder, so the new
                        // empty label lands right after this one: Enter on index 2 inserts at
                        // index 3.
                        int pos = items.indexOf(item);

                        actionListener.onItemInserted(pos + 1, "");
                        // Returning true consumes the Enter press, so no newline reaches the row's
                        // text.
                        return true;
                    }
                    return false;
                }
            });

            // theme color for each item
            int themeColor = ThemePreferenceOld.getActionBarColor(itemView.getContext());
            ((GradientDrawable) checkButton.getBackground()).setColor(themeColor);
            ((GradientDrawable) dragHandle.getBackground()).setColor(themeColor);
        }
    }

    /**
     * Tapping anywhere on the footer appends an empty label.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
            TextView footerText = (TextView) itemView.findViewById(R.id.list_footer_add_todo);

            PreferencesActivity.applyTextStyle(footerText, false);
            // Set after applyTextStyle so that this size replaces any size the style set.
            footerText.setTextSize(17);

            /* theme*/
            View view = itemView.findViewById(R.id.container);
            int themeColor = ThemePreferenceOld.getActionBarColor(itemView.getContext());
            ((GradientDrawable) view.getBackground()).setColor(themeColor);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Inserts at index items.size(), which is the end of the list: with three
                    // labels, index 3.
                    actionListener.onItemInserted(items.size(), "");
                }
            });
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View itemView) {
            super(itemView);
            // The header's root view is itself the text field, the same view onBindViewHolder
            // casts to EditText.
            PreferencesActivity.applyTextStyle((TextView) itemView, true);
        }
    }
}
