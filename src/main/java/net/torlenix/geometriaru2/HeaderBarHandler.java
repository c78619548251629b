package net.torlenix.geometriaru2;

import net.torlenix.geometriaru2.views.HeaderBar;

/**
 * Receives the search, date and back requests of a HeaderBar, passed as sender.
 */
public interface HeaderBarHandler 
{
	/**
	 * Search request handling.
	 * @param sender
	 */
	public void onSearch(HeaderBar sender);
	
	/**
	 * Date filter request handling.
	 * @param sender
	 */
	public void onDate(HeaderBar sender);
	
	public void onBack(HeaderBar sender);
}
