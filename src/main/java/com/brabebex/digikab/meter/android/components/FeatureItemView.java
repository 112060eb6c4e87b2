/*
 * Compound view that inflates the feature list item layout into itself and fills its icon, title
 * and description from the featureIcon, featureName and featureSummary XML attributes. A missing
 * attribute reads as null, which clears the image or leaves the text empty. The styled attributes
 * are read once, in the constructor.
 */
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
        // Styleables.FeatureItemView is R.styleable.FeatureItemView, so its index constants feed
        // icon, title and desc.
        TypedArray arr = context.obtainStyledAttributes(attrs, Styleables.FeatureItemView);
        ((ImageView) findViewById(R.id.icon)).setImageDrawable(arr.getDrawable(R.styleable.FeatureItemView_featureIcon));
        ((TextView) findViewById(R.id.title)).setText(arr.getString(R.styleable.FeatureItemView_featureName));
        ((TextView) findViewById(R.id.desc)).setText(arr.getString(R.styleable.FeatureItemView_featureSummary));
        // Returns the TypedArray to the system's pool; it must not be read after this.
        arr.recycle();
    }
}
