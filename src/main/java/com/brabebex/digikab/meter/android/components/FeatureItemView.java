package com.brabebex.digikab.meter.android.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.Styleables;

public class FeatureItemView extends FrameLayout {
    public FeatureItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.partial_feature_list_view, this);
        // Indices 0, 1 and 2 are positions in Styleables.FeatureItemView and feed icon, title and
        // desc. Reordering that array swaps them.
        TypedArray arr = context.obtainStyledAttributes(attrs, Styleables.FeatureItemView);
        ((ImageView) findViewById(R.id.icon)).setImageDrawable(arr.getDrawable(0));
        ((TextView) findViewById(R.id.title)).setText(arr.getString(1));
        ((TextView) findViewById(R.id.desc)).setText(arr.getString(2));
        // Returns the array to the pool, so arr must not be read after this.
        arr.recycle();
    }
}
