// Stand-in for the MultiStateToggleButton library: a row of buttons from android:entries, one selected at a time.
package org.honorato.multistatetogglebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class MultiStateToggleButton extends LinearLayout {
    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    private OnValueChangedListener listener;

    public MultiStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int entries = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "entries", 0);
        if (entries != 0) {
            String[] labels = context.getResources().getStringArray(entries);
            for (int k = 0; k < labels.length; k++) {
                final int position = k;
                Button button = new Button(context);
                button.setText(labels[k]);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setValue(position);
                    }
                });
                addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
        }
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    public void setValue(int position) {
        for (int k = 0; k < getChildCount(); k++) {
            getChildAt(k).setSelected(k == position);
        }
        if (listener != null) {
            listener.onValueChanged(position);
        }
    }
}
