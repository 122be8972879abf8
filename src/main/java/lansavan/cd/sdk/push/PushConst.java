/*
 * Shared push-notification constants: extra keys for a push's source and its local type, title and
 * content, the FCM channel, request code and default icon name, plus an enum of push sources.
 */
package lansavan.cd.sdk.push;

public class PushConst {
    public static final String PUSH_FROM_KEY = "push_from";
    public static final String PUSH_LOCAL_TYPE_KEY = "local_push_type";
    public static final String PUSH_LOCAL_TITLE_KEY = "local_push_title";
    public static final String PUSH_LOCAL_CONTENT_KEY = "local_push_content";

    public static final String PUSH_CHANNEL_FORFCM = "fcm_tapcolor";
    public final static int PUSH_REQUEST_CODE_FORFCM = 471;
    public final static String PUSH_DEFAULT_ICON_NAME = "ic_launcher_adaptive";

    public enum PushSource
    {
        LocalPush,
        FcmPush,
        LocalPush_Reboot,
        UnKnown
    }
}
