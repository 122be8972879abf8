/*
 * Keeps a queue of BI event strings on disk and uploads them one at a time over HTTP. Adding an
 * event and loading the saved queue run on submitPool, and every send step runs on the one-thread
 * sendPool. The queue is the lock they share. The isSending flag lets only one request be in
 * flight. A success removes the head and sends the next one, a 403 drops the head, and any other
 * failure asks a main-looper Handler to reset the flag and resend the head after RETRY_INTERVAL.
 * The start of each element picks the tag, the key and the body that go into the signed URL.
 */
package com.caltanix.sdk.bi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.bi.data.CGBiSendQueueBean;
import com.caltanix.sdk.bi.events.EventTag;
import com.caltanix.sdk.internal.CGStringRequest;
import com.caltanix.sdk.typecollection.BiSingleEventName;
import com.caltanix.sdk.utils.DateReqestNetworkUtils;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGBaseLogBean;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.ObjectStorageUtils;
import com.caltanix.sdk.utils.SystemUtil;
import com.caltanix.sdk.utils.ThreadUtils.CGThreadFactory;
import com.caltanix.sdk.utils.VerificationTool.VerificationUtils;

import java.io.File;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class CGBiManager {
    private static final String TAG = CGBiManager.class.getSimpleName() + " [BI_FUN_TAG]";
    private static final String QUEUE_FILENAME_V2 = "BiStorageQueue";
    /**
     * Delay before resending the head after a failed request that was not a 403: 30 * 1000 ms,
     * which is 30 seconds.
     */
    private static final long RETRY_INTERVAL = 30 * 1000L;
    /**
     * What code of the Handler message that asks for a retry; a check for it keeps at most one
     * retry pending at a time.
     */
    private static final int SEND_RETRY = 101;
    private ExecutorService submitPool;
    private ExecutorService sendPool;
    private Context mContext;
    private CGBiConfig mConfig;
    /**
     * True while the head of the queue is out for sending. It is null until init's task runs on
     * submitPool.
     */
    private AtomicBoolean isSending;
    /**
     * Lives on the main looper, so a delayed retry fires on the main thread and then moves the
     * real work onto sendPool.
     */
    private Handler sHander;
    /**
     * FIFO of pending events. It is also the lock shared by the add and send paths, and each
     * change to it is written to the QUEUE_FILENAME_V2 file.
     */
    private Deque<CGBiSendQueueBean> storageQueue;

    public CGBiManager(Context ctx, CGBiConfig config) {
        this.mConfig = config;
        this.mContext = ctx;
        final int cpuCnt = Runtime.getRuntime().availableProcessors();
        // With an unbounded work queue, ThreadPoolExecutor never grows past its core size of 1.
        // Tasks therefore run one by one in the order they were sent, so init's load finishes
        // before any later addQueue task runs.
        submitPool = new ThreadPoolExecutor(1, cpuCnt + 1, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new CGThreadFactory(TAG, "submitPool"), new ThreadPoolExecutor.AbortPolicy());
        // A single thread keeps first, next and retry sends in order, so they never run at the
        // same time.
        sendPool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new CGThreadFactory(TAG, "sendPool"), new ThreadPoolExecutor.AbortPolicy());
        // Loading runs on submitPool, so it is not done when the constructor returns. A
        // sendQueueFirst that arrives before then only logs that the queue is null.
        init();

        //创建主线程Looper的Handler处理
        sHander = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SEND_RETRY:
                        LogUtil.terminal(new CGNormalReportLog.Builder(TAG, CGBi.LOG_TAG)
                                .logLevel(CGLog.LogLevel.d)
                                .logs("Handler SEND_RETRY start runnable.")
                                .build());
                        // Only hands the retry to sendPool; the Handler thread does none of the
                        // queue work.
                        sendQueueRetry();
                        break;
                    default:
                }
            }
        };
    }

    /**
     * Only sendRequest calls made after this use the new config; a request already built keeps the
     * values it read.
     */
    public void setConfig(CGBiConfig config) {
        mConfig = config;
    }

    public void init() {
        enterSubmitPool(new Runnable() {
            @Override
            public void run() {
                // The flag is made before readQueueOrCreate sets storageQueue. Because every send
                // path first checks storageQueue for null, isSending is never read while it is
                // still null.
                isSending = new AtomicBoolean();
                readQueueOrCreate();
            }
        });
    }

    public void addQueue(String elem) {
        enterSubmitPool(new Runnable() {
            @Override
            public void run() {
                // storageQueue stays null only if init has not run; in that case the event is
                // dropped.
                if (storageQueue != null) {
                    synchronized (storageQueue) {
                        CGBiSendQueueBean beam = new CGBiSendQueueBean();
                        // The time recorded here becomes the timestamp in the URL and in the
                        // signature when the element is sent later, however late that is.
                        beam.timeStamp = String.valueOf(SystemUtil.getAppLiveTime());
                        beam.element = elem;
                        // Ties the event to the user id current when it is added. In offline mode,
                        // mergeOfflineData sends such an event unchanged.
                        beam.uid = CGBi.mUid;
                        storageQueue.add(beam);
                        try {
                            // The whole queue is rewritten on each add so the file matches memory.
                            // A failed write is only printed, and the event stays queued in
                            // memory.
                            ObjectStorageUtils.writeState(storageQueue, mContext, QUEUE_FILENAME_V2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Public entry that starts draining. It does nothing if the queue is empty or a send is
     * already in flight.
     */
    public void sendQueueFirst() {
        enterSendPool(new Runnable() {
            @Override
            public void run() {
                sendFirstImpl();
            }
        });
    }

    private void sendQueueNext() {
        enterSendPool(new Runnable() {
            @Override
            public void run() {
                sendNextImpl();
            }
        });
    }

    private void sendQueueRetry() {
        enterSendPool(new Runnable() {
            @Override
            public void run() {
                sendRetryImpl();
            }
        });
    }

    private void enterSubmitPool(Runnable runnable) {
        try {
            if (submitPool != null && !submitPool.isShutdown()) {
                // Once release has shut the pool down, new tasks are skipped without a word
                // instead of being rejected.
                submitPool.submit(runnable);
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }

    private void enterSendPool(Runnable runnable) {
        try {
            if (sendPool != null && !sendPool.isShutdown()) {
                sendPool.submit(runnable);
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }

    /**
     * Deletes only the file; the in-memory queue is left as it is. The next add or successful send
     * writes the file again from memory.
     */
    public boolean deleteQueue() {
        boolean success = false;
        if (mContext != null) {
            success = mContext.deleteFile(QUEUE_FILENAME_V2);
        }
        return success;
    }

    @SuppressWarnings("unchecked")
    private void sendFirstImpl() {
        if (storageQueue != null) {
            synchronized (storageQueue) {
                // getAndSet claims the single send slot in one atomic step. If a request is
                // already out, or a retry is waiting with the flag still true, nothing happens.
                if (!storageQueue.isEmpty() && !isSending.getAndSet(true)) {
                    try {
                        // peek leaves the head in place. It is removed only after a success or a
                        // 403, in sendNextImpl, so a failed send keeps it for the retry.
                        Object peekObj = storageQueue.peek();
                        if (null != peekObj) {
                            CGBiSendQueueBean beam;
                            // A file saved in the older format can hold bare strings. Generic
                            // erasure lets them be read into this deque, so each one is wrapped as
                            // a bean with a fresh timestamp and an empty uid.
                            if (peekObj instanceof CGBiSendQueueBean) {
                                beam = (CGBiSendQueueBean) peekObj;
                            } else {
                                //过期版本原始队列数据转换
                                beam = new CGBiSendQueueBean();
                                beam.timeStamp = String.valueOf(SystemUtil.getAppLiveTime());
                                beam.element = (String) peekObj;
                                beam.uid = "";
                            }
                            sendRequest(beam);
                        } else {
                            // A null head would block the queue forever, so it is dropped and the
                            // send slot freed. The next sendQueueFirst moves on.
                            storageQueue.poll();
                            isSending.set(false);
                        }
                    } catch (Exception e) {
                        LogUtil.terminal(new CGNormalReportLog.Builder(TAG, CGBi.LOG_TAG)
                                .logLevel(CGLog.LogLevel.e)
                                .logs("storageQueue: error " + e.getMessage())
                                .build());
                        // Any exception while building the request drops the head, so one bad
                        // element cannot stop all later sends.
                        storageQueue.poll();
                        isSending.set(false);
                    }
                }
            }
        } else {
            LogUtil.terminal(new CGNormalReportLog.Builder(TAG, CGBi.LOG_TAG)
                    .logLevel(CGLog.LogLevel.d)
                    .logs("storageQueue: null ")
                    .build());
        }
    }

    private void sendNextImpl() {
        if (storageQueue != null) {
            synchronized (storageQueue) {
                if (!storageQueue.isEmpty()) {
                    // Removes the element just sent, or the one rejected with a 403, before the
                    // next send starts.
                    storageQueue.removeFirst();
                    try {
                        ObjectStorageUtils.writeState(storageQueue, mContext, QUEUE_FILENAME_V2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The flag must be cleared first, or the sendFirstImpl call below would find
                    // it taken and stop the chain. That call runs while this method still holds
                    // the lock, and Java locks are reentrant.
                    isSending.set(false);
                    sendFirstImpl();
                }
            }
        }
    }

    /**
     * 重置发送状态后重新发送队首数据
     */
    private void sendRetryImpl() {
        if (isSending != null) {
            // On a retry the flag is still true from the failed request, so it is cleared here, or
            // sendFirstImpl would do nothing.
            isSending.set(false);
        }
        sendFirstImpl();
    }

    /**
     * 读取队列或新建队列
     */
    @SuppressWarnings("unchecked")
    private synchronized void readQueueOrCreate() {
        if (mContext != null) {
            File serializableV2File = mContext.getFileStreamPath(QUEUE_FILENAME_V2);
            // If the file is missing or cannot be read, the code falls through to a new empty
            // LinkedList, so storageQueue is never null once this returns.
            if (serializableV2File.exists()) {
                try {
                    storageQueue = (Deque<CGBiSendQueueBean>) ObjectStorageUtils
                            .readState(mContext, QUEUE_FILENAME_V2);
                } catch (Exception e) {
                    storageQueue = null;
                    e.printStackTrace();
                }
            }
        }
        if (storageQueue == null) {
            storageQueue = new LinkedList<>();
        }
    }

    /**
     * 发送bi数据请求
     *
     * @param beam 待发送队列对象
     */
    private void sendRequest(CGBiSendQueueBean beam) {
        // This return leaves isSending as it is. Every other early return below clears it.
        if (beam == null) {
            return; //抛弃
        }
        if (mConfig == null) {
            LogUtil.terminal(new CGNormalReportLog.Builder(TAG, CGBi.LOG_TAG)
                    .logLevel(CGLog.LogLevel.d)
                    .logs("RUM events flushed, RumConfig==null")
                    .build());
            // Each missing-config return frees the send slot but keeps the element at the head.
            // The element is sent again at the next sendQueueFirst once config is present.
            isSending.set(false);
            return; //抛弃
        }

        String appTag = mConfig.getAppid();
        String appKey = mConfig.getAppkey();
        String endPoint = mConfig.getEndpoint();

        if (TextUtils.isEmpty(appTag)) {
            LogUtil.terminal(new CGNormalReportLog.Builder(TAG, CGBi.LOG_TAG)
                    .logLevel(CGLog.LogLevel.d)
                    .logs("Bi events flushed, appTag==null")
                    .build());
            isSending.set(false);
            return; //抛弃
        }
        if (TextUtils.isEmpty(appKey)) {
            LogUtil.terminal(new CGNormalReportLog.Builder(TAG, CGBi.LOG_TAG)
                    .logLevel(CGLog.LogLevel.d)
                    .logs("Bi events flushed, appKey==null")
                    .build());
            isSending.set(false);
            return; //抛弃
        }
        if (endPoint == null) {
            LogUtil.terminal(new CGNormalReportLog.Builder(TAG, CGBi.LOG_TAG)
                    .logLevel(CGLog.LogLevel.d)
                    .logs("Bi events flushed, endpoint==null")
                    .build());
            isSending.set(false);
            return;
        }

        // The merge can change beam.element. For a bean taken from the queue, this changes the
        // queued object itself, so a later resend uses the merged text.
        if (ContextConstantUtils.isOffLineMode()) {
            beam = mergeOfflineData(beam);
        }

        String msg = beam.element;
        // The URL's num parameter is always 1, because each request carries exactly one element.
        int cnt = 1;
        String tag;

        {
            EventTag event;
            // The prefix before the JSON body picks the route, and the prefix is then stripped
            // from the body. Example: element "Custom{...}" gives tag = appid + Custom's suffix
            // and body "{...}". Core, Custom and Backend all sign with the configured appKey.
            if (msg.startsWith((event = EventTag.Core).name())) {
                tag = appTag + event.getTagSuffix();
                msg = msg.replaceFirst(event.name(), "");
            } else if (msg.startsWith((event = EventTag.Custom).name())) {
                tag = appTag + event.getTagSuffix();
                msg = msg.replaceFirst(event.name(), "");
            } else if (msg.startsWith((event = EventTag.Backend).name())) {
                tag = appTag + event.getTagSuffix();
                msg = msg.replaceFirst(event.name(), "");
            } else {
                //单独事件使用各自的key和tag
                BiSingleEventName singleEventName;
                if (msg.startsWith((singleEventName = BiSingleEventName.ad_revdata).name())) {
                    tag = singleEventName.mtag;
                    appKey = singleEventName.getKey();
                    appTag = singleEventName.getTag();
                    msg = msg.replaceFirst(singleEventName.name(), "");
                } else if (msg.startsWith((singleEventName = BiSingleEventName.sdk_collection).name())) {
                    tag = singleEventName.mtag;
                    appKey = singleEventName.getKey();
                    appTag = singleEventName.getTag();
                    msg = msg.replaceFirst(singleEventName.name(), "");
                } else if (msg.startsWith((singleEventName = BiSingleEventName.self_attribution_event).name())) {
                    tag = singleEventName.mtag;
                    appKey = singleEventName.getKey();
                    appTag = singleEventName.getTag();
                    msg = msg.replaceFirst(singleEventName.name(), "");
                } else if (msg.startsWith((singleEventName = BiSingleEventName.delivered).name())) {
                    tag = singleEventName.mtag;
                    appKey = singleEventName.getKey();
                    appTag = singleEventName.getTag();
                    msg = msg.replaceFirst(singleEventName.name(), "");
                } else if (msg.startsWith((singleEventName = BiSingleEventName.open).name())) {
                    tag = singleEventName.mtag;
                    appKey = singleEventName.getKey();
                    appTag = singleEventName.getTag();
                    msg = msg.replaceFirst(singleEventName.name(), "");
                } else if (msg.startsWith((singleEventName = BiSingleEventName.redeem_shortLink).name())) {
                    tag = singleEventName.mtag;
                    appKey = singleEventName.getKey();
                    appTag = singleEventName.getTag();
                    msg = msg.replaceFirst(singleEventName.name(), "");
                } else if (msg.startsWith((singleEventName = BiSingleEventName.share_shortlink).name())) {
                    tag = singleEventName.mtag;
                    appKey = singleEventName.getKey();
                    appTag = singleEventName.getTag();
                    msg = msg.replaceFirst(singleEventName.name(), "");
                } else if (msg.startsWith((singleEventName = BiSingleEventName.installed_from_shortlink).name())) {
                    tag = singleEventName.mtag;
                    appKey = singleEventName.getKey();
                    appTag = singleEventName.getTag();
                    msg = msg.replaceFirst(singleEventName.name(), "");
                } else if (msg.startsWith((singleEventName = BiSingleEventName.login_from_shortlink).name())) {
                    tag = singleEventName.mtag;
                    appKey = singleEventName.getKey();
                    appTag = singleEventName.getTag();
                    msg = msg.replaceFirst(singleEventName.name(), "");
                } else if (msg.startsWith((singleEventName = BiSingleEventName.redeem_fb_shareImage).name())) {
                    tag = singleEventName.mtag;
                    appKey = singleEventName.getKey();
                    appTag = singleEventName.getTag();
                    msg = msg.replaceFirst(singleEventName.name(), "");
                } else if (msg.startsWith((singleEventName = BiSingleEventName.share_fb_shareImage).name())) {
                    tag = singleEventName.mtag;
                    appKey = singleEventName.getKey();
                    appTag = singleEventName.getTag();
                    msg = msg.replaceFirst(singleEventName.name(), "");
                } else if (msg.startsWith((singleEventName = BiSingleEventName.cmp_user_commit).name())) {
                    tag = singleEventName.mtag;
                    appKey = singleEventName.getKey();
                    appTag = singleEventName.getTag();
                    msg = msg.replaceFirst(singleEventName.name(), "");
                } else if (msg.startsWith((singleEventName = BiSingleEventName.accepted_privacy_v).name())) {
                    tag = singleEventName.mtag;
                    appKey = singleEventName.getKey();
                    appTag = singleEventName.getTag();
                    msg = msg.replaceFirst(singleEventName.name(), "");
                } else if (msg.startsWith((singleEventName = BiSingleEventName.ump_user_commit).name())) {
                    tag = singleEventName.mtag;
                    appKey = singleEventName.getKey();
                    appTag = singleEventName.getTag();
                    msg = msg.replaceFirst(singleEventName.name(), "");
                } else {
                    // If no prefix matches, the Core tag is used and the body is sent exactly as
                    // stored, with nothing stripped.
                    tag = appTag + EventTag.Core.getTagSuffix();
                }
            }
        }

        // 签名用的时间戳和url中的时间戳是相等的
        String timeStamp = beam.timeStamp;
        // Signs the tag, the stored enqueue timestamp and the key. The URL below sends the same
        // tag and timestamp, so the server can check the signature against them.
        String signature = DeviceUtils.makeSignature(tag, timeStamp, appKey);

        StringBuilder sb = new StringBuilder(endPoint);
        sb.append("?tag=").append(tag)
                .append("&timestamp=").append(timeStamp)
                .append("&num=").append(cnt)
                .append("&signature=").append(signature);

        LogUtil.terminal(LogUtil.LogType.d, null, TAG,
                String.format("Bi element send start: %s,%s", tag, appTag));

        // 最终发送出去的是url和innerMsg的合并
        final String url = sb.toString();
        // replaceAll replaces non-overlapping matches in a single pass. Example: four newlines in
        // a row become two, and a blank line between JSON lines becomes a single newline.
        final String innerMsg = msg.replaceAll("\n\n", "\n");

        // A final copy so the error listener can show the element that failed.
        final CGBiSendQueueBean bean = beam;
        CGStringRequest request = new CGStringRequest(url, innerMsg, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty body still counts as a success here and moves the queue on; only the
                // logged text says "fail".
                String resMsg = String.format(Locale.getDefault(),
                        "BI events flushed %s, request:%s, message:%s",
                        TextUtils.isEmpty(response) ? "fail" : response, url, innerMsg);

                VerificationUtils.BiSendToPc("result", resMsg, 1);
                LogUtil.terminal(
                        new CGNormalReportLog.Builder(CGBi.LOG_TAG, CGBaseLogBean.BI_MODULE)
                                .logType(CGBi.isTraceBiToRum ? CGLog.LogType.rum : null)
                                .logLevel(CGLog.LogLevel.d)
                                .methodName("sendBIData")
                                .eTag("bi-data-send-success")
                                .currentState("success")
                                .logs(resMsg)
                                .build()
                );
                // Runs through sendPool, which removes the head, saves the file and sends the
                // following element.
                sendQueueNext();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.fillInStackTrace();
                // Looks for a readable reason in order: the localized message, then the plain
                // message, then the HTTP status code. It stays empty only if none of these exist.
                String erroCodeFrom = error.getLocalizedMessage();
                if (TextUtils.isEmpty(erroCodeFrom)) {
                    erroCodeFrom = error.getMessage();
                }
                //localizedMessage没有时，从errorCode中获取
                if (TextUtils.isEmpty(erroCodeFrom)) {
                    if (null != error.networkResponse) {
                        erroCodeFrom = "" + error.networkResponse.statusCode;
                    }
                }

                VerificationUtils.BiSendToPc("result",
                        "BI events flushed fail, onErrorResponse: " + erroCodeFrom,
                        0);
                LogUtil.terminal(
                        new CGNormalReportLog.Builder(CGBi.LOG_TAG, CGBaseLogBean.BI_MODULE)
                                .logType(CGBi.isTraceBiToRum ? CGLog.LogType.rum : null)
                                .logLevel(CGLog.LogLevel.d)
                                .methodName("sendBIData")
                                .eTag("bi-data-send-fail")
                                .logs(String.format("BI events flushed fail ,url:%s , onErrorResponse: %s \n sendMsg:%s",
                                        sb.toString(), erroCodeFrom, bean.element))
                                .build()
                );
                // A 403 is treated as final: the element is dropped and the queue moves on. It is
                // not retried.
                if (null != error.networkResponse && error.networkResponse.statusCode == 403) {
                    // 403时跳过当前数据，继续发送下一条
                    sendQueueNext();
                } else {
                    // isSending stays true while the retry waits, so sendQueueFirst calls in the
                    // meantime do nothing. The hasMessages check stops repeated failures from
                    // stacking up several timers.
                    if (sHander != null && !sHander.hasMessages(SEND_RETRY)) {
                        LogUtil.terminal(
                                new CGNormalReportLog.Builder(TAG, CGBi.LOG_TAG)
                                        .logLevel(CGLog.LogLevel.d)
                                        .logs("overside max retry times, retry at 1 min")
                                        .build());
                        sHander.sendEmptyMessageDelayed(SEND_RETRY, RETRY_INTERVAL);
                    }
                }
            }
        });

        // With no network, the slot is freed and no retry is set. The element stays at the head
        // until the next sendQueueFirst.
        if (SystemUtil.isNetworkConnected()) {
            DateReqestNetworkUtils.add(request);
        } else {
            isSending.set(false);
        }
    }


    /**
     * For an element without a uid, adds user_id and properties.install_ts from stored user data,
     * then puts back the same prefix so sendRequest can still route it. Any exception returns the
     * bean unchanged, because element is assigned only on the last line of the try block.
     */
    private CGBiSendQueueBean mergeOfflineData(CGBiSendQueueBean ctxBean) {
        if (null == ctxBean) {
            return ctxBean;
        }
        try {

            String msg = ctxBean.element;
            // Stays "Core" when no prefix below matches. The whole string is then parsed as JSON,
            // and the result gets a "Core" prefix added.
            String tag = EventTag.Core.name();

            EventTag event;
            if (msg.startsWith((event = EventTag.Core).name())) {
                tag = event.name();
                msg = msg.replaceFirst(event.name(), "");
            } else if (msg.startsWith((event = EventTag.Custom).name())) {
                tag = event.name();
                msg = msg.replaceFirst(event.name(), "");
            } else {
                BiSingleEventName singleEventName;
                if (msg.startsWith((singleEventName = BiSingleEventName.ad_revdata).name())) {
                    tag = singleEventName.name();
                    msg = msg.replaceFirst(singleEventName.name(), "");
                } else if (msg.startsWith((singleEventName = BiSingleEventName.sdk_collection).name())) {
                    tag = singleEventName.name();
                    msg = msg.replaceFirst(singleEventName.name(), "");
                } else if (msg.startsWith((singleEventName = BiSingleEventName.self_attribution_event).name())) {
                    tag = singleEventName.name();
                    msg = msg.replaceFirst(singleEventName.name(), "");
                } else if (msg.startsWith((singleEventName = BiSingleEventName.delivered).name())) {
                    tag = singleEventName.name();
                    msg = msg.replaceFirst(singleEventName.name(), "");
                } else if (msg.startsWith((singleEventName = BiSingleEventName.open).name())) {
                    tag = singleEventName.name();
                    msg = msg.replaceFirst(singleEventName.name(), "");
                } else if (msg.startsWith((singleEventName = BiSingleEventName.redeem_shortLink).name())) {
                    tag = singleEventName.name();
                    msg = msg.replaceFirst(singleEventName.name(), "");
                } else if (msg.startsWith((singleEventName = BiSingleEventName.share_shortlink).name())) {
                    tag = singleEventName.name();
                    msg = msg.replaceFirst(singleEventName.name(), "");
                } else if (msg.startsWith((singleEventName = BiSingleEventName.installed_from_shortlink).name())) {
                    tag = singleEventName.name();
                    msg = msg.replaceFirst(singleEventName.name(), "");
                } else if (msg.startsWith((singleEventName = BiSingleEventName.login_from_shortlink).name())) {
                    tag = singleEventName.name();
                    msg = msg.replaceFirst(singleEventName.name(), "");
                } else if (msg.startsWith((singleEventName = BiSingleEventName.redeem_fb_shareImage).name())) {
                    tag = singleEventName.name();
                    msg = msg.replaceFirst(singleEventName.name(), "");
                } else if (msg.startsWith((singleEventName = BiSingleEventName.share_fb_shareImage).name())) {
                    tag = singleEventName.name();
                    msg = msg.replaceFirst(singleEventName.name(), "");
                }
            }

            // The body is parsed before the uid check below, so an element whose body is not JSON
            // is returned unchanged even when it has a uid.
            JSONObject jsonObject = new JSONObject(msg);
            String uid = ctxBean.uid;
            if (!TextUtils.isEmpty(uid)) {
                //只要队列数据中，绑定过uid,直接存储返回，不走其他逻辑，默认是正常状态下的数据
                return ctxBean;
            }

            Context cxt = ContextConstantUtils.getActiveContext();
            // This stored value is itself a JSON string with created_ts and fpid. If it is empty,
            // only the prefix is rebuilt and the JSON is left as it was.
            String userIdCreateTs = LocalStorageUtils.retrieve(cxt, "created_ts", "");
            final long fpidCreateTs = LocalStorageUtils.getFirstLaunchTs(cxt);
            if (!TextUtils.isEmpty(userIdCreateTs)) {
                JSONObject json2 = new JSONObject(userIdCreateTs);
                long userIdStamp = Long.parseLong(json2.getString("created_ts"));
                // Takes the earlier of the two creation times as install_ts. Example: a
                // first-launch time of 100 and a created_ts of 250 give install_ts 100.
                long miniTs = Math.min(fpidCreateTs, userIdStamp);

                jsonObject.put("user_id", json2.getString("fpid"));
                // Throws if the event JSON has no "properties" object. The catch below then keeps
                // the original element.
                JSONObject miniJsonObject = jsonObject.getJSONObject("properties");
                LogUtil.terminal(
                        new CGNormalReportLog.Builder(CGBi.LOG_TAG, CGBaseLogBean.BI_MODULE)
                                .module(CGBaseLogBean.BI_MODULE)
                                .logLevel(CGLog.LogLevel.d)
                                .logs("userIdCreateTs:" + miniTs)
                                .build());
                miniJsonObject.put("install_ts", miniTs);
                jsonObject.put("properties", miniJsonObject);
            }
            ctxBean.uid = uid;
            // Puts the tag in front of the rewritten JSON with no separator, the same form
            // addQueue's callers store, so sendRequest's prefix checks still match.
            ctxBean.element = String.format(Locale.getDefault(), "%s%s", tag, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ctxBean;
    }

    /**
     * 释放所有线程池资源
     */
    public void release() {
        // shutdown lets tasks already queued finish but makes every later enter call a no-op. This
        // manager cannot be restarted after this.
        if (submitPool != null) {
            submitPool.shutdown();
        }
        if (sendPool != null) {
            sendPool.shutdown();
        }
        if (sHander != null && sHander.hasMessages(SEND_RETRY)) {
            // Cancels a pending retry. Otherwise it would fire later and find sendPool shut down.
            sHander.removeMessages(SEND_RETRY);
        }
    }

}
