package cn.thinkingdata.android;

import android.content.Context;

/**
 * Small replacement for ThinkingData's config (not served): app id, server URL and mode.
 */
public class TDConfig {
    public enum ModeEnum {NORMAL, DEBUG, DEBUG_ONLY}

    final String token;
    final String serverUrl;
    ModeEnum mode = ModeEnum.NORMAL;

    private TDConfig(String token, String serverUrl) {
        this.token = token;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String token, String serverUrl) {
        return new TDConfig(token, serverUrl);
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }

    public ModeEnum getMode() {
        return mode;
    }
}
