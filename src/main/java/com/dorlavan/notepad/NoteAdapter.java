/*
 * Binds a NoteList to RecyclerView card items and passes user actions to the host context, which
 * must implement ItemActionListener. Swipes and clicks go out through that listener, while
 * canSwipe and canMove answer the touch handling, with moves refused after setLocked(true). Each
 * bound card shows its title only when non-empty, and its description either with done checklist
 * lines struck through or cut to 200 characters.
 */
package com.dorlavan.notepad;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavan.notepad.childactivity.TaskLayout;
import com.dorlavan.notepad.smallclass.Note;
import com.dorlavan.notepad.smallclass.NoteList;
import com.dorlavan.notepad.touch.ItemTouchAdapter;
import com.dorlavan.shared_lib.old.ThemePreferenceOld;

class NoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchAdapter {

    //запрет на перемещения
    private boolean is_locked = false;

    /**
     * canMove reads this flag on every call, so changing it needs no rebinding.
     */
    void setLocked(boolean locked) {
        is_locked = locked;
    }

    /**
     * The click callbacks receive the holder's adapter position at the moment of the click.
     */
    interface ItemActionListener {
        void onItemSwiped(int pos);
        void onItemClicked(int pos);
        void onItemLongClicked(int pos); }

    private NoteList notes;
    private ItemActionListener listener = null;

    NoteAdapter(Context context, NoteList notes) {
        this.notes = notes;
        // The cast throws ClassCastException unless the context implements ItemActionListener, so
        // only such a host can build the adapter.
        this.listener = (ItemActionListener) context; }


    @Override
    public void onItemSwiped(int position) {
        // Only forwards the position; this method neither changes notes nor notifies the adapter.
        listener.onItemSwiped(position); }


    @Override
    public boolean canSwipe(RecyclerView.ViewHolder holder) {
        return true;
    }

    @Override
    public boolean canMove(int fromPosition, int toPosition) {
        return !is_locked;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_note, parent, false);
        return new NoteViewHolder(view); }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        final NoteViewHolder noteHolder = (NoteViewHolder)holder;

        final Note note = notes.get(pos);

        noteHolder.cardView.setCardBackgroundColor(note.bgColor);

        // Если заголовок не заполнен, скрываю его
        if (note.title == null || note.title.length() == 0)
            noteHolder.titleView.setVisibility(View.GONE);
        else {
            // VISIBLE must be restored here because a recycled holder may have had its title
            // hidden by an earlier note.
            noteHolder.titleView.setVisibility(View.VISIBLE);
            noteHolder.titleView.setText(note.title); }

        // тип 1 - список задач
        if (note.checklist == 1)
            noteHolder.descriptionView.setText(applyStrikethrough(note.description));
        else
            noteHolder.descriptionView.setText(truncate(note.description));

        PreferencesActivity.applyTextStyle(noteHolder.titleView,true);
        PreferencesActivity.applyTextStyle(noteHolder.descriptionView,false);
        // Both visibility states are set explicitly so a recycled card never keeps the icon of the
        // note it showed before.
        noteHolder.importantIcon.setVisibility(note.isImportant ? View.VISIBLE : View.GONE);

        noteHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time instead of using pos, since items may have
                // moved after binding; NO_POSITION means the holder is no longer tied to an item.
                int position = noteHolder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION)
                    listener.onItemClicked(position);
            }
        });

        noteHolder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = noteHolder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION)
                    listener.onItemLongClicked(position);
                // Returning true consumes the long press so the plain click listener does not also
                // fire.
                return true;
            }
        });
    }


    @Override
    public int getItemCount() {
        return notes.size();
    }


    /**
     * Keeps at most the first 200 characters: a 350-character description becomes characters 0 to
     * 199, a 150-character one comes back unchanged. A null description makes the StringBuilder
     * constructor throw.
     */
    private static String truncate(String str) {
        int limit = 200;
        StringBuilder stringBuilder = new StringBuilder(str);
        if (stringBuilder.length() > limit) {
            stringBuilder.delete(limit, stringBuilder.length());
        }
        return stringBuilder.toString();
    }

    /**
     * Зачеркивает строки, начинающиеся с TaskLayout.DONE_MARK
     *
     * @param text Текст, в котором будет производится зачеркивание
     * @return И конечно, зачеркнутый текст
     */
    static SpannableString applyStrikethrough (String text) {
        SpannableString spannableString = new SpannableString(text);
        String[] strings = text.split("\\n");
        // offset is where each line starts in the whole text; adding length + 1 skips the newline
        // removed by split. With lines "milk" and DONE_MARK + "eggs", the second line starts at 5
        // and the span runs from 5 + mark length to 9 + mark length, leaving the mark itself
        // unstruck.
        int offset = 0;
        for (String line : strings) {
            int length = line.length();
            if (line.startsWith(TaskLayout.DONE_MARK))
                spannableString.setSpan(new StrikethroughSpan(), offset + TaskLayout.DONE_MARK.length(), offset + length, 0);
            offset += length+1;
        }
        return spannableString; }



    // -----------------------------------------------------------------------------------------   ViewHolder
    private final class NoteViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView importantIcon;
        TextView titleView;
        TextView descriptionView;

        NoteViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            importantIcon = (ImageView) itemView.findViewById(R.id.import_icon);
            titleView = (TextView) itemView.findViewById(R.id.note_title);
            descriptionView = (TextView) itemView.findViewById(R.id.note_descr);

            //Иконка "Важное" при смене темы
            int currentColor = ThemePreferenceOld.getActionBarColor(itemView.getContext());
            // The background must be a GradientDrawable or the cast throws; the colour is read
            // once when the holder is created.
            GradientDrawable background = (GradientDrawable) importantIcon.getBackground();
            background.setColor(currentColor); }

    } }
