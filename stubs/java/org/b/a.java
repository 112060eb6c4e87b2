// Stand-in for org.json's JSONArray under its shrunk name org.b.a (wraps Android's org.json).
package org.b;

import org.json.JSONArray;
import org.json.JSONException;

public class a {
    private final JSONArray array;

    a(JSONArray array) {
        this.array = array;
    }

    /** length. */
    public int a() {
        return array.length();
    }

    /** getJSONObject. */
    public c b(int index) throws b {
        try {
            return new c(array.getJSONObject(index));
        } catch (JSONException e) {
            throw new b(e);
        }
    }
}
