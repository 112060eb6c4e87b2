/*
 * Inflates every app layout on a minimal FragmentActivity to catch layouts that throw. Host
 * implements the interfaces fragments cast their activity to, with do-nothing methods, so fragment
 * tags in layouts can attach. The first test walks R.layout by reflection, skips support-library
 * layouts by name prefix and inflates each one into a throwaway parent on its own new host. The
 * second checks that the billing layout fills a feature item's title, description and icon.
 */
package com.brabebex.digikab.meter.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout inflates, custom views and fragment tags included. */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

    /** Hosts fragment tags: each fragment casts its activity to one of these. */
    public static class Host extends FragmentActivity
            implements LabelProvider, UpgradeFragmentListener, MeterControls {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so inflated views resolve the app theme's
            // attributes.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
        /**
         * An empty label and do-nothing controls: the fragments need these methods to exist, not
         * to do anything.
         */
        @Override public String getLabel() { return ""; }
        @Override public void onUpgradeFragmentInteraction(View view) { }
        @Override public void stop() { }
        @Override public void pause() { }
        @Override public void resume() { }
        @Override public boolean isRunning() { return false; }
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        // Each public static int field of R.layout is a layout id, read with getInt(null).
        for (Field field : R.layout.class.getFields()) {
            // The prefix pattern skips every layout whose name starts with abc_, notification_,
            // select_dialog_ or support_.
            if (field.getName().matches("(abc|notification|select_dialog|support)_.*")) {
                continue; // appcompat's own layouts
            }
            // a fresh host per layout, since fragment ids repeat across layouts
            Host host = Robolectric.buildActivity(Host.class).create().get();
            try {
                // Inflating against a parent without attaching lets the root's layout parameters
                // resolve while keeping the view detached.
                View view = LayoutInflater.from(host).inflate(field.getInt(null), new FrameLayout(host), false);
                assertNotNull(field.getName(), view);
            } catch (RuntimeException e) {
                // The wrapped error names the failing layout, which a bare inflation exception
                // would not.
                throw new AssertionError("layout " + field.getName(), e);
            }
        }
    }

    @Test
    public void featureItemReadsIconTitleAndDescInOrder() {
        Host host = Robolectric.buildActivity(Host.class).create().get();
        // A null root is enough here, since only text and a drawable are read.
        View view = LayoutInflater.from(host).inflate(R.layout.activity_billing, null);
        assertEquals("Trip receipts", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals("Mail a receipt to your customer after each trip.",
                ((TextView) view.findViewById(R.id.desc)).getText().toString());
        assertNotNull(((ImageView) view.findViewById(R.id.icon)).getDrawable());
    }
}
