package com.brabebex.digikab.meter.android.paging;

import android.util.Log;
import android.widget.AbsListView;

/**
 * Requests the next page once the last row is visible. loading starts true, so the first page that
 * arrives only counts as page 1 and triggers no request.
 */
public class EndlessScrollListener implements AbsListView.OnScrollListener
{
    private static final String TAG = EndlessScrollListener.class.getSimpleName();

    private int visibleThreshold = 5;
    // current page number
    private int currentPage = 0;
    // previous page item count
    private int previousTotal = 0;
    // true while a page load is pending
    private boolean loading = true;
    // used to load more data into the list view when the end is reached
    private final PagingView callback;

    public EndlessScrollListener(PagingView callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // if loading more data
        if (loading) {
            // discount the footer view item count
            totalItemCount = totalItemCount - callback.getListView().getFooterViewsCount();
            // wait for total item count update for the list view
            if (totalItemCount > previousTotal) {
                // A count above previousTotal means the pending page arrived, e.g. 20 rows growing
                // to 40 moves currentPage from 1 to 2.
                loading = false;

                // assign total item count
                previousTotal = totalItemCount;

                // another page completed, increment current page number
                currentPage++;
                Log.d(TAG, "current page increment: " + currentPage);
            }
        }

        // loading is set before loadPage is called, so later scroll events cannot request the same
        // page again.
        if ((firstVisibleItem + visibleItemCount >= totalItemCount) && (!loading)) {
            if (callback.getFooterView() != null) {
                callback.getListView().addFooterView(callback.getFooterView());
            }
            // the last item is reached; mark the next page as loading
            loading = true;
            Log.d(TAG, "loadTrips for page: " + (currentPage + 1));

            // load the next page
            callback.loadPage(currentPage + 1, false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
