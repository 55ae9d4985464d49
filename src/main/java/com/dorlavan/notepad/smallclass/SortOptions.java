/*
 * Maps four sort modes to a SQL ORDER BY string, a menu item id and a stored integer index, and
 * holds the current mode, which starts as byChanged. Callers restore a saved index with
 * setSortIndex, read getSortColumn for the query, and use the lookups to find which menu item to
 * check.
 */
package com.dorlavan.notepad.smallclass;

import com.dorlavan.notepad.R;

import java.util.ArrayList;

/**
 * This class used when saved the last sort mode - sortOrder
 */
public class SortOptions
{
	public enum SortOrder {
		byCreated,
		byChanged,
		byColor,
		byAbc
	}
	
	/**
	 * Filled once in the constructor. Each option's index equals its position in the list, from 0
	 * to 3.
	 */
	private ArrayList<SortOption> options = new ArrayList<SortOption>();
	private SortOrder sortOrder = SortOrder.byChanged;
	
	public SortOptions()
	{
		initOptions();
	}
	
	private void initOptions()
	{
		SortOption option = new SortOption();
		option.index = 0;
		option.column = "_id";
		option.order = SortOrder.byCreated;
		option.menuItemId = R.id.menu_main_sort_byCreated;
		options.add( option );
		
		option = new SortOption();
		option.index = 1;
		option.column = "data_changed";
		option.order = SortOrder.byChanged;
		option.menuItemId = R.id.menu_main_sort_byChanged;
		options.add( option );
		
		option = new SortOption();
		option.index = 2;
		option.column = "bg_color";
		option.order = SortOrder.byColor;
		option.menuItemId = R.id.menu_main_sort_byColor;
		options.add( option );
		
		option = new SortOption();
		option.index = 3;
		// This column holds a complete ORDER BY fragment with two descending terms. The other
		// columns carry no direction, so SQL sorts them ascending.
		option.column = "title DESC, description DESC";
		option.order = SortOrder.byAbc;
		option.menuItemId = R.id.menu_main_sort_byAbc;
		options.add( option );
	}
	
	private int getMenuItemId( SortOrder order )
	{
		for( int i=0; i < options.size(); i++ )
		{
			if( options.get( i ).order == order )
				return options.get( i ).menuItemId;
		}
		
		// -1 means no option has this order; with all four modes registered, that happens only for
		// null.
		return -1;
	}
	
	public String getSortColumn()
	{
		for( int i=0; i < options.size(); i++ )
		{
			if( options.get( i ).order == sortOrder )
				return options.get( i ).column;
		}
		
		// Returns an empty string only when sortOrder matches no option, which happens only if it
		// is null.
		return "";
	}
	
	/**
	 * An index with no match leaves the current order unchanged. For example, 2 selects byColor,
	 * while 7 changes nothing.
	 */
	public void setSortIndex( int index )
	{
		for( int i=0; i < options.size(); i++ )
		{
			if( options.get( i ).index == index )
				setSortOrder( options.get( i ).order );
		}
	}
	
	public void setSortOrder( SortOrder order )
	{
		sortOrder = order;
	}
	
	/**
	 * Falls back to the current order's menu item when the index matches no option.
	 */
	public int getMenuItemIdByIndex( int index )
	{
		for( int i=0; i < options.size(); i++ )
		{
			if( options.get( i ).index == index )
				return options.get( i ).menuItemId;
		}
		
		return getMenuItemId( sortOrder );
	}

	/**
	 * The reverse of setSortIndex; for example, byAbc gives 3. An order with no option gives -1.
	 */
	public int getSortIndex( SortOrder order )
	{
		for( int i=0; i < options.size(); i++ )
		{
			if( options.get( i ).order == order )
				return options.get( i ).index;
		}
		
		return -1;
	}

	private class SortOption
	{
		/**
		 * This starts as the outer class's current order, but initOptions overwrites it for every
		 * option it creates.
		 */
		public SortOrder order = sortOrder;
		String column = "";
		int menuItemId;
		int index;
	}
}
