/*
 * Lists identifiers for animator resources, here fragment transitions and a progress animator.
 * Type byte 0x02 keeps them apart from animation IDs, and their indexes run from 0 to 6.
 */
package coloring.color.number.happy.paint.art.drawing.puzzle;

public final class R$animator {
    public static final int fragment_close_enter = 0x7f020000;
    public static final int fragment_close_exit = 0x7f020001;
    public static final int fragment_fade_enter = 0x7f020002;
    public static final int fragment_fade_exit = 0x7f020003;
    public static final int fragment_open_enter = 0x7f020004;
    public static final int fragment_open_exit = 0x7f020005;
    public static final int pob_progress_animator = 0x7f020006;

    private R$animator() {
    }
}
