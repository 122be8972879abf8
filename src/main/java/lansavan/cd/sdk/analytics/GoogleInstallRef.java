package lansavan.cd.sdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.plugin.analytics.GooglePlayInstallReferrer;

import lansavan.cd.sdk.persistence.SharedPreferencesUtils;

/**
 * The Play install referrer, read once through GooglePlayInstallReferrer, which keeps it in the
 * "analysis" preferences; the channel is its utm_source.
 */
public class GoogleInstallRef {
    private static Context mContext;

    public static void init(Activity activity) {
        // The application context is kept so the static field does not hold the activity.
        mContext = activity.getApplicationContext();
        GooglePlayInstallReferrer.setInstallReferrerClient(mContext);
    }

    /**
     * For example "utm_source=google-play&utm_medium=organic" gives "google-play"; "" before the
     * referrer is known.
     */
    public static String getChannel() {
        if (mContext == null) {
            return "";
        }
        // Read from preferences on every call. It stays empty until GooglePlayInstallReferrer has
        // stored the referrer.
        String referrer = new SharedPreferencesUtils(mContext, "analysis").get("install_reference", "");
        if (TextUtils.isEmpty(referrer)) {
            return "";
        }
        // The "?" makes the stored string parse as a URI query. Without it, utm_source is not
        // found.
        String channel = Uri.parse("?" + referrer).getQueryParameter("utm_source");
        return channel != null ? channel : "";
    }
}
