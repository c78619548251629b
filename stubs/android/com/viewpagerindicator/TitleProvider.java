/*
 * Gives a page's title by its position.
 */
package com.viewpagerindicator;

/**
 * Stand-in for the ViewPagerIndicator library's interface: a pager adapter that names its pages
 * for a TitlePageIndicator.
 */
public interface TitleProvider {
    String getTitle(int position);
}
