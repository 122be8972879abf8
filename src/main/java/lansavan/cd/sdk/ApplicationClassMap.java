package lansavan.cd.sdk;

import android.app.Application;

import lansavan.cd.sdk.analytics.AnalyticsCenter;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.sentry.SentryCenter;

/**
 * What the Application starts before the first activity: the parts that must run in
 * Application.onCreate.
 */
public class ApplicationClassMap {
    public static void onCreate(Application application) {
        LogCenter.i("application start: " + application.getPackageName());
        // Sentry is set up before AnalyticsCenter.init, so that init already runs with Sentry in
        // place.
        new SentryCenter().init(application);
        AnalyticsCenter.init(application, false);
    }
}
