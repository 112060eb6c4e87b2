// Stand-in for MultiStateToggleButton's OnValueChangedListener (shrunk name b).
package org.honorato.multistatetogglebutton;

public interface b {
    /** onValueChanged. */
    void a(int position);
}
