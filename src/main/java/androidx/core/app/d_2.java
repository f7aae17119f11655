package androidx.core.app;

/**
 * Called before each notification channel is made; nothing to do.
 */
public final class d_2 {
    public static void n() {
    }
}
