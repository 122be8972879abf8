package cn.thinkingdata.android;

import android.content.Context;

/**
 * Small working replacement for ThinkingData's TDConfig (the SDK is not served here): the app
 * token and the mode of one ThinkingAnalyticsSDK instance (nothing is uploaded, so the receiver
 * URL is not kept).
 */
public class TDConfig {
    public enum ModeEnum {
        NORMAL, DEBUG
    }

    final Context context;
    final String token;
    ModeEnum mode = ModeEnum.NORMAL;

    private TDConfig(Context context, String token) {
        this.context = context.getApplicationContext();
        this.token = token;
    }

    public static TDConfig getInstance(Context context, String token, String serverUrl) {
        return new TDConfig(context, token);
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }
}
