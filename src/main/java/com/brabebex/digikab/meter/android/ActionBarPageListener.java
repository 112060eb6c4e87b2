/*
 * Keeps the action bar's selected navigation tab in step with the ViewPager by selecting the tab
 * whose index matches each newly selected page.
 */
package com.brabebex.digikab.meter.android;

import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

class ActionBarPageListener extends ViewPager.SimpleOnPageChangeListener {
    final MyActivity activity;
    /**
     * The tab index passed on is the page position unchanged, so tab order must match page order.
     */
    final ActionBar actionBar;

    ActionBarPageListener(MyActivity outer, ActionBar actionBar) {
        this.activity = outer;
        this.actionBar = actionBar;
    }

    @Override
    public void onPageSelected(int position) {
        // When swiping between pages, select the
        // corresponding tab.
        actionBar.setSelectedNavigationItem(position);
    }
}
