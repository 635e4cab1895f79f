/*
 * Contract for paged lists: paging starts at DEFAULT_PAGE (1), with hooks to load the first or
 * next page and to track the current page and remaining pages.
 */
package com.ralsarex.mobile72.gs.activity.base;

public interface Page
{

    public final static int DEFAULT_PAGE = 1;
    public void loadHome();
    public void loadNextPage();
    public void setCurrentPage(int index);
    public int getCurrentPage();
    public boolean hadMorePage();

}
