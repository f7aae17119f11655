package android.support.v4.media;

/**
 * Holder of a ping row: a is the TextView that shows the result, b the CarrierSpinnerAdapter.
 */
public final class n_2 {
    public Object a;
    public Object b;
}
