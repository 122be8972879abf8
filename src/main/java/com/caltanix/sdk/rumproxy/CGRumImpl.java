/*
 * Turns each event into an upload line by parsing its JSON, adding time, game, user, SDK version
 * and device, and prefixing the RUM type name before queueing it in storage. A single-thread
 * scheduler drains the queue with sendQueueFirst. The constructor also publishes the alarm id and
 * key statically, and release stops the scheduler before releasing storage.
 */
package com.caltanix.sdk.rumproxy;

import android.content.Context;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.rum.RumConfig;
import com.caltanix.sdk.rum.RumConfigConstant;
import com.caltanix.sdk.rum.RumStorageSmart;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.ThreadUtils.CGThreadFactory;

import org.json.JSONObject;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Turns RUM records into upload lines (the record plus who and when) and queues them in a
 * RumStorageSmart, which sends them in order; the queue is flushed every few seconds.
 */
public class CGRumImpl {
    public enum RumType {
        RUM_NORMAL, RUM_PAYMENT, RUM_ANR, RUM_ALARM
    }

    /** How often the queue is flushed (ms). */
    private static final long FLUSH_INTERVAL = 3000;
    private final RumStorageSmart storage;
    /**
     * One thread, so two flushes never run at once.
     */
    private final ScheduledExecutorService flusher =
            Executors.newSingleThreadScheduledExecutor(new CGThreadFactory("CGRumImpl", "flush"));

    CGRumImpl(Context context, JSONObject rumConfig) {
        // These values live in static fields, so the most recently built instance's alarm id and
        // key win and stay after release.
        RumConfigConstant.setAlarm(rumConfig.optString("alarm_app_id"), rumConfig.optString("alarm_app_key"));
        storage = new RumStorageSmart(context, new RumConfig(rumConfig));
        // With fixed delay, each flush starts 3000 ms after the previous one ends, so a slow flush
        // pushes the next back rather than stacking; the first runs 3000 ms after construction.
        flusher.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                storage.sendQueueFirst();
            }
        }, FLUSH_INTERVAL, FLUSH_INTERVAL, TimeUnit.MILLISECONDS);
    }

    void trace(RumType type, String eventJson) {
        JSONObject line;
        try {
            line = new JSONObject(eventJson);
            // Fields added here overwrite any same-named fields in the event.
            line.put("ts", System.currentTimeMillis());
            line.put("game_id", ContextConstantUtils.getGameId());
            line.put("uid", ContextConstantUtils.getUserId());
            line.put("sdk_version", ContextConstantUtils.getSdkVersion());
            line.put("device", DeviceUtils.getDeviceName());
        } catch (Exception e) {
            // Text that is not a JSON object is dropped silently.
            return;
        }
        // The type name is joined straight to the JSON with no separator, such as
        // RUM_PAYMENT{"ts":...}.
        storage.addQueue(type.name() + line);
    }

    void release() {
        // shutdown lets a flush already running finish but schedules no more.
        flusher.shutdown();
        storage.release();
    }
}
