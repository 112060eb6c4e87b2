// Stand-in for org.json's JSONException under its shrunk name org.b.b.
package org.b;

public class b extends Exception {
    public b(Throwable cause) {
        super(cause);
    }
}
