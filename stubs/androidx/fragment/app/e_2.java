// Stands in for an obfuscated androidx.fragment library class whose j1() TaskRunnable kind 4 calls before throwing.
package androidx.fragment.app;

public class e_2 {
    /** The library method's work is unknown and nothing in this app depends on it. */
    public void j1() {
    }
}
