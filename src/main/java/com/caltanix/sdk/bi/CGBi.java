/*
 * Collects BI events from the SDK and hands them to a CGBiManager for queuing and upload.
 * initialize must run first: it builds the config and the manager, starts the advertising id
 * lookup on the worker and schedules a send for records kept from before. After that, each report
 * builds one record, queues it and schedules another send 200 ms later on the same worker thread.
 * Before initialize and after onDestroy, reports are dropped with a log line. Login and logout
 * only set or clear the static uid.
 */
package com.caltanix.sdk.bi;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.bi.data.CGBiDataMsg;
import com.caltanix.sdk.bi.events.EventTag;
import com.caltanix.sdk.typecollection.BiSingleEventName;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.ThreadUtils.CGThreadFactory;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The BI module. Records are the event name's tag ("Core" or a BiSingleEventName) followed by a
 * JSON line {"event","ts","base","properties"}; CGBiManager queues, persists and uploads them.
 */
public class CGBi extends BaseModule {
    public static final String LOG_TAG = "CGBi";
    public static String mUid;
    public static boolean isTraceBiToRum = false;
    private static final CGBi instance = new CGBi();
    private static CGBiConfig biConfig;
    /**
     * Stays empty until initialize runs, which falls back to "1" when the config has no
     * data_version.
     */
    private static String dataVersion = "";

    /**
     * One thread runs the ad id lookup and every scheduled send, so sends never run in parallel
     * with each other.
     */
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(new CGThreadFactory(LOG_TAG, "biWorker"));
    private CGBiManager manager;
    private volatile String googlePlayAdId;

    private CGBi() {
    }

    public static CGBi getInstance() {
        return instance;
    }

    public static String getAppTag() {
        return biConfig == null ? "" : biConfig.getAppid();
    }

    public static String getDataVersion() {
        return dataVersion;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        biConfig = new CGBiConfig(config);
        dataVersion = config.optString("data_version", "1");
        isTraceBiToRum = config.optBoolean("trace_to_rum", false);
        // A second initialize keeps the manager and its queue, and only swaps the config.
        if (manager == null) {
            manager = new CGBiManager(ContextConstantUtils.getCurrentContext(), biConfig);
        } else {
            manager.setConfig(biConfig);
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // This lookup blocks and is not to be called on the main thread, so it runs on the
                // worker. A null answer leaves an empty id.
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(ContextConstantUtils.getCurrentContext());
                googlePlayAdId = info == null ? "" : info.getId();
            }
        });
        moduleInitialized = true;
        // Records left from an earlier run go out first.
        scheduleSend();
    }

    @Override
    public void onUserLogin(String cgUid) {
        mUid = cgUid;
    }

    @Override
    public void onUserLogout() {
        mUid = null;
    }

    public String getGooglePlayAdId() {
        // The id stays empty until the worker's lookup has finished.
        return googlePlayAdId == null ? "" : googlePlayAdId;
    }

    /** A record of one of the events that have their own BI tag and key. */
    public void sdkInnerEventReport(String eventName, BiSingleEventName singleEventName, String json) {
        report(singleEventName.name(), eventName, json);
    }

    /** A core record of an SDK fact (the billing country, a payment, ...). */
    public void sdkReportDot(String dotName, JsonObject data) {
        report(EventTag.Core.name(), dotName, data.toString());
    }

    public void installedFromShortLink(HashMap<String, String> attribution) {
        installedFromShortLinkInner(new Gson().toJson(attribution));
    }

    public void loginFromShortLink(HashMap<String, String> attribution) {
        loginFromShortLinkInner(new Gson().toJson(attribution));
    }

    public void installedFromShortLinkInner(String json) {
        sdkInnerEventReport(BiSingleEventName.installed_from_shortlink.name(), BiSingleEventName.installed_from_shortlink, json);
    }

    public void loginFromShortLinkInner(String json) {
        sdkInnerEventReport(BiSingleEventName.login_from_shortlink.name(), BiSingleEventName.login_from_shortlink, json);
    }

    /** The base properties as JSON text, with the link's URL when one is given. */
    public String getBiBaseDataProperties(String url) {
        JsonObject properties = CGBiDataMsg.getBiProperties();
        // A null or empty url is left out, so the text then holds only the base properties.
        if (url != null && !url.isEmpty()) {
            properties.addProperty("url", url);
        }
        return properties.toString();
    }

    @Override
    public void onDestroy() {
        if (manager != null) {
            // The field is cleared after release so that later reports are dropped instead of
            // reaching a released manager.
            manager.release();
            manager = null;
        }
    }

    private void report(String tag, String event, String json) {
        if (manager == null) {
            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "BI not initialized, record dropped: " + event);
            return;
        }
        JsonObject record = new JsonObject();
        record.addProperty("event", event);
        record.addProperty("ts", System.currentTimeMillis());
        record.add("base", CGBiDataMsg.getBiProperties());
        // A null or empty json becomes an empty object, and malformed text makes the parser throw
        // out of report.
        record.add("properties", JsonParser.parseString(json == null || json.isEmpty() ? "{}" : json));
        // The tag is joined directly to the JSON, so Core and {"event":"pay",...} give
        // Core{"event":"pay",...}.
        manager.addQueue(tag + record);
        scheduleSend();
    }

    /** Sends the queue head once the record added just before stands in the queue. */
    private void scheduleSend() {
        // The manager is captured now, so the send goes to the manager that holds the record even
        // if the field changes during the 200 ms wait.
        final CGBiManager current = manager;
        worker.schedule(new Runnable() {
            @Override
            public void run() {
                current.sendQueueFirst();
            }
        }, 200, TimeUnit.MILLISECONDS);
    }
}
