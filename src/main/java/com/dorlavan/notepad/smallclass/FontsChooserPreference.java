/*
 * A list preference for picking a font from the files in the app's assets "fonts" folder, with a
 * default entry placed first. Each constructor calls loadFonts. That fills two parallel arrays,
 * display names and file names, which the inner adapter reads by the same index. When the dialog
 * opens, onPrepareDialogBuilder installs that adapter. It draws each row in its own typeface and
 * colours the current choice with the theme accent. Tapping a row saves the file name, updates the
 * summary and closes the dialog.
 */
package com.dorlavan.notepad.smallclass;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.ListPreference;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorlavan.notepad.R;
import com.dorlavan.notepad.childactivity.EditActivity;
import com.dorlavan.shared_lib.UiUtils;
import com.dorlavan.shared_lib.old.ThemePreferenceOld;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FontsChooserPreference extends ListPreference
{
    /**
     * Display names: the file names with ".ttf" or ".otf" removed, in the same order as
     * fontFileNames.
     */
    private String[] fontNames;
    /**
     * Stored values, one per entry. Index 0 is the localized default label, not a real asset file.
     */
    private String[] fontFileNames;

    public FontsChooserPreference( Context context )
    {
        super( context );
        loadFonts(  );
    }

    public FontsChooserPreference( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        loadFonts(  );
    }

    @TargetApi( Build.VERSION_CODES.LOLLIPOP )
    public FontsChooserPreference( Context context, AttributeSet attrs, int defStyleAttr )
    {
        super( context, attrs, defStyleAttr );
        loadFonts();
    }

    /**
     * Runs in every constructor, so the entries exist before any dialog opens. The summary starts
     * as the stored value, which is a file name, not a display name.
     */
    private void loadFonts( )
    {
        //Load the current font name
        setSummary( getValue() );
        AssetManager am = getContext().getAssets();
        try
        {
            //Search for fonts in the assets/fonts folder
            String[] list = am.list( "fonts" );
            // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList so that the
            // default entry can be inserted at index 0.
            List<String> fontlist = new ArrayList<>( Arrays.asList( list ) );
            //Add the default font to the first index
            fontlist.add( 0, getContext().getString( R.string.font_default ) );
            int size = fontlist.size();
            fontFileNames = fontlist.toArray( new String[ size ] );
            fontNames = new String[ size ];
            // For example, "Roboto.ttf" becomes "Roboto". The match is case-sensitive, so "X.TTF"
            // keeps its extension.
            for( int i = 0; i < size; i++ )
            {
                //Remove the ttf/otf on the font name
                fontNames[ i ] = fontlist.get( i ).replaceAll( "(\\.ttf)|(\\.otf)", "" );
            }
            setEntries( fontNames );
            setEntryValues( fontFileNames );
            // The default value is the localized default label, which getView treats as the system
            // typeface.
            setDefaultValue( fontlist.get( 0 ) );
        }
        catch( IOException e )
        {
            // If the asset listing fails, the error is shown as a toast and the entry arrays are
            // left unset.
            UiUtils.showErrorToast( getContext(), e.toString() );
        }
    }

    @Override
    protected void onPrepareDialogBuilder( AlertDialog.Builder builder )
    {
        //Install the custom adapter
        builder.setTitle( getTitle() + " (" + getContext().getString( R.string.font ) + ")" );
        // The dialog gets no click listener here because each row sets its own listener in
        // getView.
        builder.setAdapter( new FontAdapter( getContext() ), null );
    }

    //Adapter that renders each item with the appropriate font
    private class FontAdapter extends ArrayAdapter<String>
    {
        /**
         * The base adapter is given no items; getCount supplies the row count from fontNames
         * instead.
         */
        FontAdapter( Context context )
        {
            super( context, android.R.layout.simple_list_item_1 );
        }

        @Override
        public int getCount()
        {
            return fontNames.length;
        }

        @NonNull
        @Override
        public View getView( final int position, View convertView, @NonNull ViewGroup parent )
        {
            // Recycled rows are reused. Text, typeface, colour and listener are all reset below,
            // so nothing from the row's earlier position carries over.
            if( convertView == null )
                convertView = LayoutInflater.from( getContext() ).inflate( android.R.layout.simple_list_item_1,
                        parent, false );

            TextView textView = (TextView) convertView;
            textView.setText( fontNames[ position ] );
            // Entry 0 is not an asset file, so it uses the system default instead of loading
            // "fonts/" plus its label.
            if( position == 0 )
            {
                //First item will be system default
                textView.setTypeface( Typeface.DEFAULT );
            }
            else
            {
                Typeface font = EditActivity.FontLoader.getTypeface( getContext(), "fonts/" + fontFileNames[ position ] );
                textView.setTypeface( font );
            }
            //Make the current font accent color
            int color = Color.WHITE;
            // The normal text colour is white on a dark theme and black on a light one.
            if( ThemePreferenceOld.isLightTheme( getContext() ) )
                color = Color.BLACK;
            // The row is highlighted when its file name equals the stored value, since the value
            // holds file names rather than display names.
            textView.setTextColor( fontFileNames[ position ].equals( getValue() ) ?
                                   ThemePreferenceOld.getAccentColor( getContext() ) :
                                   color );
            //When user clicks on an item
            textView.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    //Save the selected font file name
                    getEditor().putString( getKey(), fontFileNames[ position ] ).apply();
                    // Only after the value is set is the summary switched to the display name,
                    // such as "Roboto", and the dialog closed.
                    setValue( fontFileNames[ position ] );
                    //Update the summary to reflect our change
                    setSummary( fontNames[ position ] );
                    //Close the dialog
                    onActivityDestroy();
                }
            } );
            return convertView;
        }
    }
}
