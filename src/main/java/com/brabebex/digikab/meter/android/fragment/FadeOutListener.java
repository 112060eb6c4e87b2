/*
 * Holds a TripFragment and implements AnimationListener, but every callback body is empty, so
 * start, end and repeat events change nothing.
 */
package com.brabebex.digikab.meter.android.fragment;

import android.view.animation.Animation;

class FadeOutListener implements Animation.AnimationListener {
    final TripFragment fragment;

    FadeOutListener(TripFragment outer) {
        this.fragment = outer;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
