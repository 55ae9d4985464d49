package com.dorlavan.notepad.touch;

import android.support.v7.widget.RecyclerView;

/**
 * An adapter whose items ItemTouchCallback can swipe away.
 */
public interface ItemTouchAdapter {
    void onItemSwiped(int position);

    boolean canSwipe(RecyclerView.ViewHolder holder);

    boolean canMove(int fromPosition, int toPosition);
}
