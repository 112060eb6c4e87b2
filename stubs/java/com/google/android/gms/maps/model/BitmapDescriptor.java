// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (a default marker of one hue).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
