/*
 * Plain value holder for the knob and track drawing state.
 */
package widget;

/**
 * One drawable state of a SwitchButton: knob position, track colour, line colour and knob radius.
 */
public final class SwitchState {
    public float buttonX;
    public int stateColor;
    public int lineColor;
    public float radius;

    /**
     * Copies all four fields from src into dest. The destination is the first argument.
     */
    public static void copy(SwitchState dest, SwitchState src) {
        dest.buttonX = src.buttonX;
        dest.stateColor = src.stateColor;
        dest.lineColor = src.lineColor;
        dest.radius = src.radius;
    }
}
