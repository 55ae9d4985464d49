package com.dorlavan.notepad.helper;

import android.support.v7.widget.RecyclerView;

/**
 * An adapter whose rows an ItemTouchHelper callback drags and swipes away.
 */
public interface ItemTouchListener {
    void onItemDismiss(int position);

    boolean onItemMove(int from, int to);

    boolean isItemDraggable(RecyclerView.ViewHolder holder);
}
