package lansavan.cd.sdk.sentry;

import android.content.Context;

import com.calbetor.lib.base.SentryManger;

import lansavan.cd.sdk.tools.ResourcesHelper;
import lansavan.cd.sdk.tools.Tools;

/**
 * sentry配置
 * 说明：需要在strings中添加sentry_dsn键值对
 */
public class SentryCenter {

    public void init(Context context){
        // Looks up the "sentry_dsn" string resource by name at runtime, so a missing entry fails
        // here; the app version name goes to Sentry along with it, then Sentry starts.
        SentryManger.setSentryDsn(context.getResources().getString(ResourcesHelper.getStringId(context,"sentry_dsn")),Tools.getAppVersionName(context));
        SentryManger.initSentry(context);
    }

}
