/*
 * Holds identifiers for two array resources, with type byte 0x03 and indexes 0 and 1.
 */
package coloring.color.number.happy.paint.art.drawing.puzzle;

public final class R$array {
    public static final int TDDisPresetProperties = 0x7f030000;
    public static final int exo_controls_playback_speeds = 0x7f030001;

    private R$array() {
    }
}
