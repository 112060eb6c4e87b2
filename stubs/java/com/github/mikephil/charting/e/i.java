// Stand-in for MPAndroidChart's MarkerView (shrunk name e.i): a view inflated from a layout, drawn over a value.
package com.github.mikephil.charting.e;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.a.l;

public abstract class i extends RelativeLayout {

    public i(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** refreshContent. */
    public abstract void a(l entry, int dataSetIndex);

    public abstract float getXOffset();

    public abstract float getYOffset();

    /** draw at the given position. */
    public void a(Canvas canvas, float posx, float posy) {
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        canvas.translate(posx, posy);
        draw(canvas);
        canvas.translate(-posx, -posy);
    }
}
