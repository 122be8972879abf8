/*
 * Provides identifiers for boolean resources, with type byte 0x05 and indexes 0 through 8 in
 * alphabetical order.
 */
package coloring.color.number.happy.paint.art.drawing.puzzle;

public final class R$bool {
    public static final int abc_action_bar_embed_tabs = 0x7f050000;
    public static final int abc_config_actionMenuItemAllCaps = 0x7f050001;
    public static final int config_materialPreferenceIconSpaceReserved = 0x7f050002;
    public static final int enable_system_alarm_service_default = 0x7f050003;
    public static final int enable_system_foreground_service_default = 0x7f050004;
    public static final int enable_system_job_service_default = 0x7f050005;
    /**
     * isTablet and is_tablet are separate resources with adjacent IDs 0x7f050006 and 0x7f050007,
     * so reading one does not read the other.
     */
    public static final int isTablet = 0x7f050006;
    public static final int is_tablet = 0x7f050007;
    public static final int workmanager_test_configuration = 0x7f050008;

    private R$bool() {
    }
}
