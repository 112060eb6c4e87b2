// Stand-in for Play services' shrunk GoogleCloudMessaging (com.google.android.gms.gcm.a).
package com.google.android.gms.gcm;

import java.io.IOException;

public abstract class a {
    /** register. */
    public abstract String register(String... senderIds) throws IOException;
}
