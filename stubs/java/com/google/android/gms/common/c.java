// Stand-in for Play services' shrunk ConnectionCallbacks (com.google.android.gms.common.c).
package com.google.android.gms.common;

import android.os.Bundle;

public interface c extends GooglePlayServicesClient.ConnectionCallbacks {
    void a(Bundle connectionHint);

    void C_();

    @Override
    default void onConnected(Bundle connectionHint) {
        a(connectionHint);
    }

    @Override
    default void onDisconnected() {
        C_();
    }
}
