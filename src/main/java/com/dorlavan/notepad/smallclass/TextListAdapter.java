/*
 * An adapter over a list of strings. Its closed view is a bold, white, single-line text view built
 * in code. Its drop-down rows come from the layout id given to the constructor and are recoloured
 * to match the action bar. The count and every row's text are read directly from the list passed
 * in, so changes to that list show up on the next redraw.
 */
package com.dorlavan.notepad.smallclass;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorlavan.shared_lib.old.ThemePreferenceOld;

import java.util.ArrayList;

public class TextListAdapter extends ArrayAdapter
{
	private ArrayList<String> items;

	public TextListAdapter( Context context, int textViewResourceId, ArrayList<String> items )
	{
		super( context, textViewResourceId, items );
		this.items = items;
	}
		
	/**
	 * Throws if position is outside the list, since it indexes the list directly.
	 */
	public String getItemText( int position )
	{
		return items.get( position );
	}
	
	@Override
	public int getCount()
	{
		return items.size();
	}
	
	@Override
	public Object getItem( int position )
	{
		return getItemText( position );
	}

	@Override
	public long getItemId( int position )
	{
		// A row's id is simply its position.
		return position;
	}
	
	@NonNull
	@Override
	public View getView( int position, View convertView, @NonNull ViewGroup parent )
	{
		View v = convertView;

		// A text view is created only when there is no recycled view. A recycled view keeps its
		// styling, so only its text is set below.
		if( v == null ) 
		{
			TextView tv = new TextView( getContext() );
			tv.setTextColor( Color.WHITE );
			// This size is in scaled pixels (sp), the default unit for this call.
			tv.setTextSize( 19 );
			tv.setSingleLine();
			tv.setTypeface( null, Typeface.BOLD );
			v = tv;
		}
		
		((TextView) v).setText( items.get( position ) );
		return v;
	}
	
	@Override
	public View getDropDownView( int position, View convertView, @NonNull ViewGroup parent )
	{
		// The base class inflates the constructor's layout id. The cast requires that layout's
		// root to be a TextView.
		TextView tv = (TextView) super.getDropDownView( position, convertView, parent );
		tv.setTextColor( Color.WHITE );
		tv.setBackgroundColor( ThemePreferenceOld.getActionBarColor( tv.getContext() ) );
		tv.setSingleLine();
		tv.setText( items.get( position ) );
		return tv;
	}
}
