// Stand-in for MaterialDrawer's StringHolder (a.e): a text, equal to any holder of the same text.
package com.mikepenz.materialdrawer.a;

import java.util.Objects;

public class e {
    private final String text;

    public e(String text) { this.text = text; }
    @Override
    public boolean equals(Object other) { return other instanceof e && Objects.equals(text, ((e) other).text); }
    @Override
    public int hashCode() { return Objects.hashCode(text); }
    @Override
    public String toString() { return text; }
}
