/*
 * Callback that receives each page view, with its position, right after a pager adapter
 * instantiates it.
 */
package com.redmadrobot.geometria.widget;

public interface IPageInstantiated {
	public abstract void onPageInstantiated(GeomPageView view, int position);
}
