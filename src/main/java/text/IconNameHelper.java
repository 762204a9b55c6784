package text;

public final class IconNameHelper {
    /** The drawable name of a skin, e.g. ("clock", 3) gives "clock3" as ClockRenderer.loadBackground uses. */
    public static String iconName(String prefix, int i) {
        return prefix + i;
    }
}
