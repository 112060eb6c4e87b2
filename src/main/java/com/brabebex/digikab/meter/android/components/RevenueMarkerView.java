/*
 * Chart marker that shows a selected entry's value in a text view, placed centered above the
 * point. draw adds the offsets below to the position the chart passes in.
 */
package com.brabebex.digikab.meter.android.components;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

import com.brabebex.digikab.meter.android.R;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MarkerView;
import com.github.mikephil.charting.utils.Utils;

public class RevenueMarkerView extends MarkerView
{
    private TextView contentView;

    public RevenueMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        contentView = (TextView) findViewById(R.id.tvContent);
    }

    // shows the value of the given entry
    @Override
    public void refreshContent(Entry e, int dataSetIndex) {
        // Candle entries show their high value and any other entry shows its plain value, both
        // formatted with zero decimal digits.
        if(e instanceof CandleEntry) {
            CandleEntry candleEntry = (CandleEntry) e;
            contentView.setText("" + Utils.formatNumber(candleEntry.getHigh(), 0, true));
        }
        else
            contentView.setText("" + Utils.formatNumber(e.getVal(), 0, true));
    }

    @Override
    public float getXOffset() {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    @Override
    public float getYOffset() {
        // this will cause the marker-view to be above the selected value
        return -getHeight();
    }

    @Override
    public void draw(Canvas canvas, float posx, float posy) {
        // take offsets into consideration
        super.draw(canvas, getXOffset() + posx, getYOffset() + posy);
    }
}
