// Stand-in for org.json's JSONObject under its shrunk name org.b.c (wraps Android's org.json).
package org.b;

import org.json.JSONException;
import org.json.JSONObject;

public class c {
    private final JSONObject object;

    public c(String json) throws b {
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            throw new b(e);
        }
    }

    c(JSONObject object) {
        this.object = object;
    }

    /** getJSONArray. */
    public a e(String name) throws b {
        try {
            return new a(object.getJSONArray(name));
        } catch (JSONException e) {
            throw new b(e);
        }
    }

    /** getString. */
    public String h(String name) throws b {
        try {
            return object.getString(name);
        } catch (JSONException e) {
            throw new b(e);
        }
    }
}
