package android.support.v4.media;

/**
 * StringBuilder helpers.
 */
public final class e {
    public static String i(Object suffix, StringBuilder sb) {
        return sb.append(suffix).toString();
    }

    public static StringBuilder r(String s) {
        return new StringBuilder().append(s);
    }
}
