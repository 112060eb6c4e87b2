/*
 * Runs when the directions result message arrives. It hides the progress bar, stores msg.obj as
 * Directions in AppSettings.directions, and hands that value to addFaresData; a non-Directions
 * object fails the cast.
 */
package com.brabebex.digikab.meter.android;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.brabebex.digikab.meter.android.util.AppSettings;

import org.route.directions.model.Directions;

class FareResultsHandler extends Handler {
    final FareResultsFragment fragment;

    FareResultsHandler(FareResultsFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void handleMessage(Message msg) {
        fragment.progressBar.setVisibility(View.GONE);
        AppSettings.directions = (Directions) msg.obj;

        fragment.addFaresData(AppSettings.directions);
    }
}
