/*
 * Implemented by a list screen that loads numbered pages and may show a footer view.
 */
package com.brabebex.digikab.meter.android.paging;

import android.view.View;
import android.widget.ListView;

public interface PagingView {
    void loadPage(int pageNo, boolean clear);
    View getFooterView();
    ListView getListView();
}
