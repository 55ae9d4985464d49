/*
 * Wraps an EditText and an ImageButton in a RelativeLayout, with the button laid over the field's
 * right edge. The button works either as a speech-input trigger or as a clear button. Each
 * constructor runs initViews, which builds both children from the same attributes, reads
 * mic_enable and sets the first icon. While the mic is enabled, a TextWatcher switches the button
 * between the two modes as the field empties or fills. A mic click starts the platform speech
 * recognizer from the host Activity, using the field's id as the request code, so that Activity
 * must pass the result back through setTextToEdit.
 */
package com.dorlavan.shared_lib.smallclass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dorlavan.shared_lib.R;
import com.dorlavan.shared_lib.UiUtils;
import com.dorlavan.shared_lib.old.ApplicationGlobal;

import java.util.ArrayList;
import java.util.Locale;

//**********************************************************
//            class: EditTextMicLayout
//**********************************************************
public class EditTextMicLayout extends RelativeLayout implements View.OnClickListener
{

    private EditText edit;

    public EditText getEdit()
    {
        return edit;
    }

    private ImageButton micButton;
    /**
     * Set once in initViews; when it ends up false, no TextWatcher is attached and the button
     * stays in clear mode.
     */
    private boolean micEnabled = false;
    /**
     * Stored as the button's tag to record its current mode; onClick and updateButton compare the
     * tag by reference against these same field instances.
     */
    private String micTag = "icon_mic";
    private String clearTag = "icon_clear";
    /**
     * Optional callback run after the clear button empties the field; while null, nothing is
     * notified.
     */
    private ClearListener clearListener = null;


    //----------------------------------------
    //            randomId
    //----------------------------------------
    private static int randomId()
    {
        // Appends four random digits and parses the string, so the result lies in 0–9999 and
        // leading zeros drop out, e.g. "0472" becomes 472; the value serves as both the EditText's
        // view id and the speech request code.
        StringBuffer sb = new StringBuffer();
        String numbers = "1234567890";

        for (int i = 0; i < 4; i++)
        {
            int index = (int) (Math.random() * numbers.length());
            sb.append(numbers.charAt(index));
        }
        return Integer.parseInt(sb.toString());
    }
    //end randomId

    //----------------------------------------
    //            extractSpeechResult
    //----------------------------------------
    public static String extractSpeechResult(Activity activity, Intent data)
    {
        // Stays empty when the recognizer returned no matches; otherwise the first match in
        // EXTRA_RESULTS is used.
        String resultText = "";

        ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (matches.size() > 0)
        {
            resultText = matches.get(0);
            // Only results longer than two characters get an upper-cased first letter in the
            // default locale: "hello world" becomes "Hello world", while "ok" is returned
            // unchanged.
            if (resultText.length() > 2)
                resultText = resultText.substring(0, 1).toUpperCase(Locale.getDefault()) + resultText.substring(1);

            // An event is recorded through trackEvent only when the application object is an
            // ApplicationGlobal; its name is the activity's simple class name followed by a fixed
            // suffix.
            if (activity.getApplication() instanceof ApplicationGlobal)
            {
                ((ApplicationGlobal) activity.getApplication())
                        .trackEvent(activity.getClass().getSimpleName() + " - Использование микрофона");
            }
        }

        return resultText;
    }
    //end extractSpeechResult




    //----------------------------------------
    //            initViews
    //----------------------------------------
    private void initViews(Context context, AttributeSet attrs)
    {

        // The inner field receives this layout's own attribute set, so XML attributes written on
        // the layout, such as a hint, also reach the EditText.
        edit = new EditText(context, attrs);
        int id = EditTextMicLayout.randomId();
        // The id must be set before the button's ALIGN_RIGHT rule refers to it; getRequestCode
        // returns this same value.
        edit.setId(id);


        edit.setBackgroundResource(R.drawable.bg_edit_text);


        edit.setTextColor(Color.BLACK);
        edit.setHintTextColor(Color.GRAY);


        // Reads android:layout_width from the attribute set as a raw int, falling back to
        // MATCH_PARENT when there is no attribute set or the attribute is missing.
        int editWidth = attrs != null
                ? attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "layout_width",
                        RelativeLayout.LayoutParams.MATCH_PARENT)
                : RelativeLayout.LayoutParams.MATCH_PARENT;


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(editWidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        this.addView(edit, params);

        //-------------------- mic-button ---------------------------------
        micButton = new ImageButton(context);



        micButton.setOnClickListener(this);
        micButton.setBackgroundColor(Color.TRANSPARENT);


        //-------------------------------------------------
        RelativeLayout.LayoutParams paramsMicBtn = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Aligning the button's right edge with the field's right edge puts the button inside the
        // field instead of next to it.
        paramsMicBtn.addRule(RelativeLayout.ALIGN_RIGHT, edit.getId());
        paramsMicBtn.addRule(RelativeLayout.CENTER_VERTICAL);


        this.addView(micButton, paramsMicBtn);



        //---------- загружаем настройки из атрибутов мику -------------------------
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.TextEditMicLayoutAttrs);

            //---- mic_enable
            micEnabled = t.getBoolean(R.styleable.TextEditMicLayoutAttrs_mic_enable, false);
            // The mic is offered only when the attribute is true, the device has a speech
            // recognizer and the view's context is the activity that starts it.
            micEnabled = micEnabled && UiUtils.hasSpeechRecognizer(context) && this.getContext() instanceof Activity;


        // The TypedArray is recycled once read; updateButton(true) then shows the mic icon when
        // the mic is enabled and the clear icon otherwise.
        t.recycle();
        updateButton(true);

        // The watcher is only attached with the mic enabled, so without it the button never leaves
        // clear mode.
        if (micEnabled)
            edit.addTextChangedListener(textWatcher);

    }
    //end initViews





    //**********************************************************
    //            setTextToEdit
    //**********************************************************
    public void setTextToEdit(Intent data)
    {
        // Like onClick, this requires the view's context to be an Activity; setting a non-empty
        // result fires the watcher, which replaces the mic icon with the clear icon.
        edit.setText(extractSpeechResult((Activity) this.getContext(), data));
    }
    //end setTextToEdit



    //**********************************************************
    //            getText
    //**********************************************************
    public String getText()
    {
        return edit.getText().toString();
    }
    //end getText



    //----------------------------------------
    //            onClick
    //----------------------------------------
    @Override
    public void onClick(View v)
    {
        // The tag set by updateButton tells the two modes apart; anything other than micTag is
        // treated as the clear button.
        if (micButton.getTag() == micTag)
        {
            // FREE_FORM requests general dictation; the result returns to the host Activity's
            // onActivityResult under the field's id as the request code.
            Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            ((Activity) this.getContext()).startActivityForResult(i, edit.getId());
        }
        else // X
        {
            // With the mic enabled, clearing fires the watcher first, so the button is already
            // back in mic mode when the listener is called.
            edit.setText("");

            if (clearListener != null)
                clearListener.onClear();
        }
    }
    //end onClick



    //----------------------------------------
    //            updateButton
    //----------------------------------------
    private void updateButton(boolean empty)
    {
        // Trace with the mic enabled: the first typed letter calls this with false and switches to
        // the clear icon; later letters find clearTag already set and change nothing; deleting the
        // last letter passes true and restores the mic icon with its 3dp right padding.
        if (micEnabled && empty)
        {
            micButton.setImageResource(android.R.drawable.ic_btn_speak_now);
            micButton.setPadding(0, 0, UiUtils.dpToPx(3), 0);
            micButton.setTag(micTag);
        }
        else if (micButton.getTag() != clearTag)
        {
            // Reached only when the button is not yet in clear mode, so the image and the 8dp
            // padding are not reloaded on every keystroke.
            micButton.setImageResource(android.R.drawable.presence_offline);
            micButton.setPadding(0, 0, UiUtils.dpToPx(8), 0);
            micButton.setTag(clearTag);
        }
    }
    //end updateButton


    //**********************************************************
    //            TextWatcher
    //**********************************************************

    private TextWatcher textWatcher = new TextWatcher()
    {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count)
        {

            // Uses the field's current length instead of the callback arguments, so the mode
            // follows whether the field is empty after each edit.
            updateButton(edit.length() == 0);
        }

        @Override
        public void afterTextChanged(Editable editable)
        {

        }
    };
    //end TextWatcher



    //----------------------------------------
    //            constructors
    //----------------------------------------
    public EditTextMicLayout(Context context)
    {
        super(context);
        this.initViews(context, null);
    }

    public EditTextMicLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.initViews(context, attrs);
    }

    public EditTextMicLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.initViews(context, attrs);
    }

    public interface ClearListener {

        /**
         * Invoked after the clear button has emptied the field.
         */
        void onClear();
    }

    //----------------------------------------
    //            setBtnClearListener
    //----------------------------------------
    public void setBtnClearListener(ClearListener clearListener)
    {
        this.clearListener = clearListener;
    }
    //end setBtnClearListener


    public void setText(String text)
    {
        edit.setText(text);
    }

    public int getRequestCode()
    {
        // Same value onClick passes as the speech request code, letting a host Activity match the
        // recognizer result in onActivityResult.
        return edit.getId();
    }
}
