/*
 * Collects six string key constants: app name, two SDK keys, deeplink scheme and host, and push
 * boot content.
 */
package lansavan.cd.sdk;

public class StringMap {
    public final static String KeyOfAppName = "app_name";
    public final static String KeyOfFlurryKey = "sdk_flurry_key";
    public final static String KeyOfDeepLinkScheme = "deeplink_project_scheme_name";
    public final static String KeyOfDeepLinkHost = "deeplink_project_host_name";
    public final static String KeyOfThinkingDataKey = "sdk_thinkingdata_key";
    public final static String KeyOfPushBootContent = "push_boot_content";
}
