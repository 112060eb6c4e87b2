package com.brabebex.digikab.meter.android;

import android.view.MotionEvent;
import android.view.View;

/**
 * Plays the zoom-in animation while the view is pressed and the zoom-out animation on release.
 */
class AnimationTouchListener implements View.OnTouchListener {
    final GPSMeterFragment fragment;

    AnimationTouchListener(GPSMeterFragment outer) {
        this.fragment = outer;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.fragment.zoomInAnimation.setAnimationListener(new ZoomInAnimationListener(this));
                // Cancels any running animation so that a quick press and release starts the new
                // one at once.
                this.fragment.zoomTarget.clearAnimation();
                this.fragment.zoomTarget.startAnimation(this.fragment.zoomInAnimation);
                // Keeps the zoomed-in end state on screen until the finger is lifted.
                this.fragment.zoomInAnimation.setFillAfter(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.fragment.zoomTarget.clearAnimation();
                this.fragment.zoomTarget.startAnimation(this.fragment.zoomOutAnimation);
                break;
        }

        // Returning false leaves the touch unconsumed, so the view's normal click handling still
        // runs. A cancel, as when a parent takes the gesture, zooms out like an up.
        return false;
    }
}
