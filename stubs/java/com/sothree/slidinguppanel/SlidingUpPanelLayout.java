// Stand-in for the SlidingUpPanelLayout library: content plus a panel a click on the drag view expands or collapses.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingUpPanelLayout extends FrameLayout {
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);
    }

    private boolean horizontalSliding;
    private Drawable shadowDrawable;
    /**
     * Read as pixels, while the library's default is 68 dp scaled by screen density.
     */
    private int panelHeight = 68;
    private float anchorPoint = 1f;
    private boolean hardAnchorPoint;
    private int coveredFadeColor;
    private View dragView;
    private PanelSlideListener listener;
    private float slideOffset;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHorizontalSlidingEnabled(boolean enabled) {
        horizontalSliding = enabled;
        requestLayout();
    }

    public void setShadowDrawable(Drawable drawable) {
        shadowDrawable = drawable;
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    public void setAnchorPoint(float anchorPoint) {
        // Only stored: nothing here reads it, so no slide stops at the anchor and onPanelAnchored
        // is never called.
        this.anchorPoint = anchorPoint;
    }

    public void setHardAnchorPoint(boolean hard) {
        hardAnchorPoint = hard;
    }

    public void setCoveredFadeColor(int color) {
        coveredFadeColor = color;
    }

    public void setDragView(View view) {
        dragView = view;
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slideOffset == 0f) {
                    expandPanel();
                } else {
                    collapsePanel();
                }
            }
        });
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    public void expandPanel() {
        slideTo(1f);
        if (listener != null) listener.onPanelExpanded(getPanel());
    }

    public void collapsePanel() {
        slideTo(0f);
        if (listener != null) listener.onPanelCollapsed(getPanel());
    }

    private View getPanel() {
        return getChildAt(getChildCount() - 1);
    }

    private void slideTo(float offset) {
        // Jumps to the offset with one onPanelSlide call; the library animates and also follows
        // touch drags.
        slideOffset = offset;
        if (listener != null) listener.onPanelSlide(getPanel(), offset);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() < 2) return;
        View panel = getPanel();
        int width = right - left;
        int height = bottom - top;
        if (horizontalSliding) {
            int x = width - panelHeight - (int) (slideOffset * (panel.getMeasuredWidth() - panelHeight));
            panel.layout(x, 0, x + panel.getMeasuredWidth(), panel.getMeasuredHeight());
        } else {
            int y = height - panelHeight - (int) (slideOffset * (panel.getMeasuredHeight() - panelHeight));
            panel.layout(0, y, panel.getMeasuredWidth(), y + panel.getMeasuredHeight());
        }
    }
}
