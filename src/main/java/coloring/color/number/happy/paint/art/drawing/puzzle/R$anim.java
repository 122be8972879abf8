/*
 * Supplies the integer identifiers through which Android code looks up animation resources, from
 * fades and slides to checkbox and radio button transitions. Each value follows the platform's
 * resource ID layout 0xPPTTEEEE: package byte 0x7f, type byte 0x01 for this table, and a 16-bit
 * entry index.
 */
package coloring.color.number.happy.paint.art.drawing.puzzle;

/**
 * Every field is a static final int with a constant initializer, so Java copies the value into
 * each class that reads it at compile time. Code compiled against one value keeps that value until
 * it is rebuilt.
 */
public final class R$anim {
    /**
     * Entry indexes start at zero and rise by one for each name in alphabetical order. The last
     * one, tt_text_animation_y_out, has index 0x2b, which is 43, giving 44 entries.
     */
    public static final int abc_fade_in = 0x7f010000;
    public static final int abc_fade_out = 0x7f010001;
    public static final int abc_grow_fade_in_from_bottom = 0x7f010002;
    public static final int abc_popup_enter = 0x7f010003;
    public static final int abc_popup_exit = 0x7f010004;
    public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;
    public static final int abc_slide_in_bottom = 0x7f010006;
    public static final int abc_slide_in_top = 0x7f010007;
    public static final int abc_slide_out_bottom = 0x7f010008;
    public static final int abc_slide_out_top = 0x7f010009;
    public static final int abc_tooltip_enter = 0x7f01000a;
    public static final int abc_tooltip_exit = 0x7f01000b;
    public static final int applovin_slide_down_animation = 0x7f01000c;
    public static final int applovin_slide_up_animation = 0x7f01000d;
    public static final int bm_bottom_sheet_slide_in = 0x7f01000e;
    public static final int bm_bottom_sheet_slide_out = 0x7f01000f;
    /**
     * The six btn_checkbox entries use indexes 0x10 through 0x15, and the six btn_radio entries
     * follow directly at 0x16 through 0x1b.
     */
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f010010;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f010011;
    public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f010012;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010013;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010014;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f010015;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f010016;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f010017;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f010018;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f010019;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f01001a;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f01001b;
    public static final int dd_anim = 0x7f01001c;
    public static final int fp__account_login_welcome_slide_in = 0x7f01001d;
    public static final int fp__account_login_welcome_slide_out = 0x7f01001e;
    public static final int fragment_fast_out_extra_slow_in = 0x7f01001f;
    public static final int mbridge_reward_activity_open = 0x7f010020;
    public static final int mbridge_reward_activity_stay = 0x7f010021;
    public static final int pop_in_anim = 0x7f010022;
    public static final int store_promo_appear_anim = 0x7f010023;
    public static final int store_promo_disappear_anim = 0x7f010024;
    public static final int tt_dislike_animation_dismiss = 0x7f010025;
    public static final int tt_dislike_animation_show = 0x7f010026;
    public static final int tt_fade_out = 0x7f010027;
    public static final int tt_loading_two_icon_scale = 0x7f010028;
    public static final int tt_text_animation_x_in = 0x7f010029;
    public static final int tt_text_animation_y_in = 0x7f01002a;
    public static final int tt_text_animation_y_out = 0x7f01002b;

    /**
     * The private constructor stops the class from being instantiated, since it only carries
     * static constants.
     */
    private R$anim() {
    }
}
