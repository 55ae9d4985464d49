/*
 * Hosts a note's title and body editors in a scroll view, with a vertical seek bar for jumping
 * through the lines of long bodies. Both fields share one watcher that reports every change to the
 * content listener and refreshes the seek bar; moving the bar scrolls the body to the chosen line.
 * setContentListener must be called before any text is set, because the watcher and setContent
 * call the listener without a null check. Read-only mode removes each field's key listener and
 * restores it from the copy kept in the view's tag.
 */
package com.dorlavan.notepad.childactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.dorlavan.notepad.PreferencesActivity;
import com.dorlavan.notepad.R;
import com.dorlavan.notepad.smallclass.VerticalSeekBar;
import com.dorlavan.shared_lib.UiUtils;

public class TextLayout extends RelativeLayout {
    private EditText titleView;
    private EditText bodyView;
    private VerticalSeekBar lineSeekBar;
    private ScrollView scrollView;
    private ContentChangeListener listener = null;
    /**
     * Cursor line last synced to the seek bar; -1 ensures the first check always counts as a
     * change.
     */
    private int currentLine = -1;

    interface ContentChangeListener {
        void onContentChanged(boolean hasChanged);
    }

    public TextLayout(Context context) {
        super(context);
        setupViews();
    }

    public TextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public TextLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews();
    }

    /**
     * All three constructors go through here.
     */
    private void setupViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.text_layout_content, this, true);

        lineSeekBar = (VerticalSeekBar) findViewById(R.id.line_scroll_bar);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        titleView = (EditText) findViewById(R.id.title);
        // The original key listener is kept in the tag because setReadOnly replaces it with null
        // and needs it back later.
        titleView.setTag(titleView.getKeyListener());
        titleView.addTextChangedListener(textWatcher);

        bodyView = (EditText) findViewById(R.id.body);
        bodyView.setTag(bodyView.getKeyListener());
        bodyView.addTextChangedListener(textWatcher);

        lineSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // This skips work when the body has no layout yet, and when the cursor already
                // sits on the chosen line, so setting progress from the cursor in updateSeekBar
                // does not scroll.
                if (bodyView.getLayout() != null &&
                        bodyView.getLayout().getLineForOffset(bodyView.getSelectionStart()) != progress) {
                    // Any exception from the line lookup or the scroll is shown as a toast instead
                    // of propagating.
                    try {
                        int lineTop = bodyView.getLayout().getLineTop(progress);
                        scrollView.scrollTo(0, lineTop);
                    } catch (Throwable tr) {
                        UiUtils.showErrorToast(getContext(), tr.toString());
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        PreferencesActivity.applyTextStyle(titleView, true);
        PreferencesActivity.applyTextStyle(bodyView, false);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The title shares this watcher, so title edits also refresh the bar from the body's
            // line count.
            listener.onContentChanged(true);

            updateSeekBar(bodyView.getLineCount());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    // the line seek bar is only shown for long texts
    private void updateSeekBar(int lineCount) {

        // The threshold is strict: 101 lines show the bar, 100 hide it.
        if (lineCount > 100) {
            lineSeekBar.setVisibility(VISIBLE);

            int cursorLine = bodyView.getLayout().getLineForOffset(bodyView.getSelectionStart());

            // Progress and max are resynced only when the cursor moves to another line, not on
            // every keystroke within a line.
            if (currentLine != cursorLine)
            {
                currentLine = cursorLine;

                if (bodyView.getSelectionStart() != -1)
                    lineSeekBar.setProgress(bodyView.getLayout().getLineForOffset(bodyView.getSelectionStart()));

                // Max equals the line count, so progress runs from 0 to lineCount.
                if (lineSeekBar.getMax() != lineCount)
                    lineSeekBar.setMax(lineCount);

                lineSeekBar.onSizeChanged(lineSeekBar.getWidth(), lineSeekBar.getHeight(), 0, 0);

            }
        } else {
            lineSeekBar.setVisibility(GONE);
        }
    }

    void insertText(String text) {
        Editable editable = bodyView.getText();
        // Inserts at the selection start without replacing any selected text.
        editable.insert(bodyView.getSelectionStart(), text);
    }

    void setContent(String title, String body, boolean isNew) {

        // A null body leaves both fields unchanged and makes no listener call.
        if (body == null)
            return;

        titleView.setText(title);
        bodyView.setText(body);
        // Puts the cursor at the start so the note opens at the top.
        bodyView.setSelection(0);

        // This runs after the setText calls have already reported true through the watcher, so the
        // final state is !isNew: a new note is reported as unchanged.
        listener.onContentChanged(!isNew);

        if (bodyView.getText().toString().length() == 0) {
            UiUtils.focusAndShowKeyboard(getContext(), bodyView);
        } else {
            // Posted so it runs after setText returns, once the new text has a layout to count
            // lines from.
            bodyView.post(new Runnable() {
                @Override
                public void run() {
                    updateSeekBar(bodyView.getLineCount());
                }
            });

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Read-only is applied only to new notes with a non-empty body and only when the
            // preference is set; it defaults to false.
            if (isNew && prefs.getBoolean("pref_is_read_only_child", false))
                setReadOnly(true);
        }
    }

    View getLayoutNote() {
        return findViewById(R.id.layout_note);
    }

    public Intent getShareIntent() {
        String body = bodyView.getText().toString();
        // Only the first 50 characters are kept: a 120-character body gives characters 0 to 49.
        String bodyStart = body.length() > 50 ? body.substring(0, 50) : body;

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getTitle());
        share.putExtra(Intent.EXTRA_TITLE, getTitle());
        share.putExtra(Intent.EXTRA_PHONE_NUMBER, bodyStart);
        share.putExtra(Intent.EXTRA_TEXT, body);
        share.putExtra(Intent.EXTRA_TEMPLATE, body);
        return share;
    }

    String getText() {
        return bodyView.getText().toString();
    }

    String getTitle() {
        return titleView.getText().toString();
    }

    void setContentListener(Activity activity) {
        listener = (ContentChangeListener) activity;
    }

    void setReadOnly(boolean isReadOnly) {
        // A null key listener stops typing; otherwise the listener saved in setupViews is
        // restored.
        KeyListener titleListener = isReadOnly ? null : (KeyListener) titleView.getTag();
        KeyListener bodyListener = isReadOnly ? null : (KeyListener) bodyView.getTag();
        titleView.setKeyListener(titleListener);
        bodyView.setKeyListener(bodyListener);
    }
}
