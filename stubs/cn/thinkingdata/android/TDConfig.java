package cn.thinkingdata.android;

import android.content.Context;

/**
 * Small working replacement for ThinkingData's TDConfig (the SDK is not served here): the app
 * token, the receiver URL and the mode of one ThinkingAnalyticsSDK instance.
 */
public class TDConfig {
    public enum ModeEnum {
        NORMAL, DEBUG, DEBUG_ONLY
    }

    final Context context;
    final String token;
    final String serverUrl;
    ModeEnum mode = ModeEnum.NORMAL;

    private TDConfig(Context context, String token, String serverUrl) {
        this.context = context.getApplicationContext();
        this.token = token;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String token, String serverUrl) {
        return new TDConfig(context, token, serverUrl);
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }
}
