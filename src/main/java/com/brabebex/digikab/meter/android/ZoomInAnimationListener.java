/*
 * AnimationListener paired with an AnimationTouchListener; its start, end and repeat callbacks all
 * have empty bodies, so attaching it leaves the animation as it is.
 */
package com.brabebex.digikab.meter.android;

import android.view.animation.Animation;

class ZoomInAnimationListener implements Animation.AnimationListener {
    final AnimationTouchListener listener;

    ZoomInAnimationListener(AnimationTouchListener outer) {
        this.listener = outer;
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
