/*
 * Holds one shared string constant, the key "open_deeplink".
 */
package lansavan.cd.sdk;

public class AppConst {
	public static final String   kFCMDeeplinkKey = "open_deeplink";  // "open_deeplink"
}
