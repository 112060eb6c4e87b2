package com.brabebex.digikab.meter.android.components;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

import com.brabebex.digikab.meter.android.R;
import com.github.mikephil.charting.a.l;
import com.github.mikephil.charting.e.i;

/**
 * Marker drawn over a highlighted point, centered horizontally and placed above it.
 */
public class RevenueMarkerView extends i
{
    private TextView contentView;

    public RevenueMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        // The layout must hold a TextView with id tvContent, because the value text is written
        // there.
        contentView = (TextView) findViewById(R.id.tvContent);
    }

    // shows the value of the given entry
    @Override
    public void a(l e, int dataSetIndex) {
        if(e instanceof com.github.mikephil.charting.a.i) {
            com.github.mikephil.charting.a.i candleEntry = (com.github.mikephil.charting.a.i) e;
            contentView.setText("" + com.github.mikephil.charting.e.l.a(candleEntry.b(), 0, true));
        }
        else
            contentView.setText("" + com.github.mikephil.charting.e.l.a(e.a(), 0, true));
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

    /**
     * Offsets move the drawing point. With width 120 and height 40, a point at (300, 200) is drawn
     * from (240, 160).
     */
    @Override
    public void a(Canvas canvas, float posx, float posy) {
        // take offsets into consideration
        super.a(canvas, getXOffset() + posx, getYOffset() + posy);
    }
}
