// Stand-in for SlidingUpPanelLayout's PanelSlideListener (shrunk name c).
package com.sothree.slidinguppanel;

import android.view.View;

public interface c {
    /** onPanelSlide. */
    void a(View panel, float slideOffset);

    /** onPanelCollapsed. */
    void a(View panel);

    /** onPanelExpanded. */
    void b(View panel);

    /** onPanelAnchored. */
    void c(View panel);
}
