/*
 * Buffers RUM report strings in a deque saved to a file and uploads them one at a time over HTTP.
 * Adds run on the submit executor, which appends to the in-memory deque and rewrites the whole
 * file. Sends run on a separate single-thread executor, which peeks at the head, signs a request
 * and removes the head only after a success, a 403 or a dropped ANR entry. The isSending flag
 * keeps at most one request in flight; a failed request leaves it set, and a main-looper Handler
 * posts the send again five minutes later. The constructor queues init first, so the file is
 * loaded before any add runs, and release stops both executors and the pending retry.
 */
package com.caltanix.sdk.rum;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltanix.sdk.domain.CGDomainConnectivityChecker;
import com.caltanix.sdk.internal.CGStringRequest;
import com.caltanix.sdk.rumproxy.CGRumImpl;
import com.caltanix.sdk.utils.DateReqestNetworkUtils;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGBaseLogBean;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.ObjectStorageUtils;
import com.caltanix.sdk.utils.SystemUtil;
import com.caltanix.sdk.utils.ThreadUtils.CGThreadFactory;
import com.caltanix.sdk.utils.VerificationTool.VerificationUtils;

import java.util.Deque;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class RumStorageSmart {
    private static final String TAG = RumStorageSmart.class.getSimpleName();
    private final static String QUEUE_FILENAME_V2 = "RumStorageQueue_V2";//存储文件
    /**
     * Message code used only for the delayed retry posted by the error listener and cleared by
     * release.
     */
    private static final int SEND_RETRY = 101;
    /**
     * 300000 ms is 5 × 60 × 1000, the delay before a failed send is tried again.
     */
    private static final long RETRY_INTERVAL = 300000;//5 min

    private RumConfig mRumConfig;
    /**
     * Pending entries with the oldest at the head; each add and send step locks on this object,
     * and the head stays queued while its request is in flight.
     */
    private Deque<RumDequeBean> storageQueue;
    /**
     * Set from the moment a head is claimed for sending until its outcome releases it; while it is
     * true, sendFirstImpl does nothing.
     */
    private AtomicBoolean isSending;
    private Context mContext;
    private ExecutorService submitPool, sendPool;
    private Handler sHander;

    public RumStorageSmart(Context mContext, RumConfig mRumConfig) {
        this.mRumConfig = mRumConfig;
        this.mContext = mContext;

        // One core thread and an unbounded queue, as in CGBiManager: tasks run one by one in
        // submission order, so init's queue load finishes before any addQueue task runs.
        int poolSize = Runtime.getRuntime().availableProcessors() + 1;
        submitPool = new ThreadPoolExecutor(1, poolSize,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new CGThreadFactory(TAG,"submitPool"),
                new ThreadPoolExecutor.AbortPolicy());

        // A single thread, so the first, next and retry send steps never overlap each other.
        sendPool = new ThreadPoolExecutor(1, 1,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new CGThreadFactory(TAG,"sendPool"),
                new ThreadPoolExecutor.AbortPolicy());

        // Queued before the Handler exists; a retry message can only come from a failed request,
        // which needs the queue loaded first.
        init();
        // Runs on the main looper, and its only job is to move a due retry back onto the send
        // executor.
        sHander = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == SEND_RETRY) {
                    sendQueueRetry();
                }
            }
        };
    }

    /**
     * Later sendRequest calls read this config, including a request that is retried.
     */
    public void setmRumConfig(RumConfig mRumConfig) {
        this.mRumConfig = mRumConfig;
    }

    /**
     * Runs on the submit executor, so isSending is created and the file is read off the caller's
     * thread.
     */
    public void init() {
        enterSubmitPool(new Runnable() {
            @Override
            public void run() {
                // Assigned before storageQueue, and the send methods check only storageQueue
                // before they use this flag.
                isSending = new AtomicBoolean();
                readQueueOrCreate();
            }
        });
    }

    /**
     * Wraps the text in a new bean and appends it, then writes the whole deque to the file under
     * the same lock. If the deque is still null, the element is dropped.
     */
    public void addQueue(final String element) {
        enterSubmitPool(new Runnable() {
            @Override
            public void run() {
                if (storageQueue != null) {
                    synchronized (storageQueue) {
                        RumDequeBean item = new RumDequeBean();
                        // App live time at enqueue; sendRequest later signs with this stored
                        // value, so a retried entry keeps the same timestamp and signature.
                        item.timeStamp = String.valueOf(SystemUtil.getAppLiveTime());
                        item.element = element;
                        storageQueue.add(item);
                        try {
                            ObjectStorageUtils.writeState(storageQueue, mContext, RumStorageSmart.QUEUE_FILENAME_V2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Same as the String overload, but it stores the caller's bean itself and overwrites its
     * timeStamp.
     */
    public void addQueue(final RumDequeBean element) {
        enterSubmitPool(new Runnable() {
            @Override
            public void run() {
                if (storageQueue != null) {
                    synchronized (storageQueue) {
                        element.timeStamp = String.valueOf(SystemUtil.getAppLiveTime());
                        storageQueue.add(element);
                        try {
                            ObjectStorageUtils.writeState(storageQueue, mContext, RumStorageSmart.QUEUE_FILENAME_V2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Public entry point for a send; it does nothing while a request is in flight or the deque is
     * empty.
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

    /**
     * Once the executor is shut down, the task is skipped without any error.
     */
    private void enterSubmitPool(Runnable runnable) {
        try {
            if (submitPool != null) {
                if (!submitPool.isShutdown())
                    submitPool.submit(runnable);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private void enterSendPool(Runnable runnable) {
        try {
            if (sendPool != null) {
                if (!sendPool.isShutdown())
                    sendPool.submit(runnable);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the saved file; the in-memory deque is untouched, so the next add writes every
     * entry back. Returns false with no context or when the delete fails.
     */
    public boolean deleteQueue() {
        boolean deleted = false;
        if (mContext != null) {
            deleted = mContext.deleteFile(RumStorageSmart.QUEUE_FILENAME_V2);
        }
        return deleted;
    }

    /**
     * Claims the head for sending without removing it, so a failure leaves it first in line.
     */
    private void sendFirstImpl() {
        if (storageQueue != null) {
            synchronized (storageQueue) {
                if (!storageQueue.isEmpty()) {
                    // getAndSet lets only the caller that flips false to true go on; the rest
                    // return, and the outcome of the claimed request clears the flag again.
                    if (!isSending.getAndSet(true)) {
                        try {
                            Object item = storageQueue.peek();
                            if (item != null) {
                                RumDequeBean aItem;
                                // An entry read back from the file may be a plain String; it gets
                                // a fresh timestamp here, and that wrapper is used only for this
                                // send.
                                if (item instanceof RumDequeBean) {
                                    aItem = (RumDequeBean) item;
                                } else {
                                    aItem = new RumDequeBean();
                                    aItem.timeStamp = String.valueOf(SystemUtil.getAppLiveTime());
                                    aItem.element = (String) item;
                                }

                                // Counts lines for the num parameter. Each pair of newlines
                                // becomes one first, so "A\n\nB\nC" becomes "A\nB\nC" and gives 3.
                                // Three newlines in a row still leave one empty line.
                                String[] arr = TextUtils.split(aItem.element.replaceAll("\n\n", "\n"), "\n");
                                sendRequest(arr.length, aItem);
                            } else {
                                // drop the null entry
                                storageQueue.poll();
                                isSending.set(false);
                            }
                        } catch (Exception e) {
                            LogUtil.terminal(new CGNormalReportLog.Builder(TAG, "core")
                                    .logLevel(CGLog.LogLevel.e)
                                    .logs("storageQueue: error " + e.getMessage())
                                    .build());
                            // A head that throws while it is prepared is discarded, so it cannot
                            // block every later send.
                            storageQueue.poll();
                            isSending.set(false);
                        }
                    }
                }
            }
        } else {
            LogUtil.terminal(new CGNormalReportLog.Builder(TAG, "core")
                    .logLevel(CGLog.LogLevel.d)
                    .logs("storageQueue: null ")
                    .build());
        }
    }

    /**
     * Runs on the send thread and chains straight into sendFirstImpl while still holding the deque
     * lock, so the deque is sent down to empty without going back through the executor.
     */
    private void sendNextImpl() {
        if (storageQueue != null) {
            synchronized (storageQueue) {
                if (!storageQueue.isEmpty()) {
                    // This runs only after a success, a 403 or a dropped ANR entry. It removes the
                    // head, then persists the queue before it chains to the next item.
                    storageQueue.removeFirst();
                    try {
                        ObjectStorageUtils.writeState(storageQueue, mContext, RumStorageSmart.QUEUE_FILENAME_V2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isSending.set(false);
                    // The flag was cleared just above, so this call claims the new head.
                    sendFirstImpl();
                }
            }
        }
    }

    /**
     * Clears the flag even though the failed request left it set, then sends the same head again.
     */
    private void sendRetryImpl() {
        if (isSending != null) {
            isSending.set(false);
        }
        sendFirstImpl();
    }

    /**
     * Either loads the saved deque or starts empty. A file that cannot be read or cast gives a new
     * empty list, so storageQueue is never null after this.
     */
    private synchronized void readQueueOrCreate() {
        if (mContext != null && mContext.getFileStreamPath(QUEUE_FILENAME_V2).exists()) {
            try {
                storageQueue = (Deque<RumDequeBean>) ObjectStorageUtils.readState(mContext, QUEUE_FILENAME_V2);
            } catch (Exception e) {
                storageQueue = null;
                e.printStackTrace();
            }
        }
        if (storageQueue == null) storageQueue = new LinkedList<>();
    }

    /**
     * Builds and queues the upload for one entry. Every path either leaves the flag set for a
     * callback to clear, releases it, or chains to the next entry.
     */
    private void sendRequest(int length, RumDequeBean item) {
        // The early returns below for no config or no endpoint release isSending and keep the
        // head queued until the next sendQueueFirst call. With ANR tracing off the head is dropped.
        if(item == null)return;

        if (mRumConfig == null) {
            LogUtil.terminal(new CGNormalReportLog.Builder(TAG, "core")
                    .logLevel(CGLog.LogLevel.d)
                    .logs("RUM events flushed, RumConfig==null")
                    .build());
            isSending.set(false);
            return;
        }

        String ext;
        String appTag;
        String appKey;
        // Stays RUM_NORMAL on the alarm path, so alarm entries are logged as normal but use the
        // alarm app id and key.
        CGRumImpl.RumType type = CGRumImpl.RumType.RUM_NORMAL;

        String inMsg = item.element;
        String endPoint = mRumConfig.getRumEndpoint();

        // The type prefix selects the app id and key, and only that leading prefix is stripped
        // from the body. An element with no known prefix is sent unchanged, as a normal event.
        if (item.element.startsWith(CGRumImpl.RumType.RUM_PAYMENT.name())) {
            type = CGRumImpl.RumType.RUM_PAYMENT;
            inMsg = inMsg.replaceFirst(CGRumImpl.RumType.RUM_PAYMENT.name(), "");
            appTag = mRumConfig.getPaymentAppId();
            appKey = mRumConfig.getPaymentAppKey();
        } else if (item.element.startsWith(CGRumImpl.RumType.RUM_ANR.name())) {
            type = CGRumImpl.RumType.RUM_ANR;
            // When ANR tracing is off, the entry is removed without being sent.
            if (!mRumConfig.traceAnrEnable()) {//关闭丢弃
                sendQueueNext();
                return;
            }
            inMsg = inMsg.replaceFirst(CGRumImpl.RumType.RUM_ANR.name(), "");
            appTag = mRumConfig.getAnrAppId();
            appKey = mRumConfig.getAnrAppKey();
        } else if (item.element.startsWith(CGRumImpl.RumType.RUM_NORMAL.name())) {
            type = CGRumImpl.RumType.RUM_NORMAL;
            inMsg = inMsg.replaceFirst(CGRumImpl.RumType.RUM_NORMAL.name(), "");
            appTag = mRumConfig.getRumAppid();
            appKey = mRumConfig.getRumAppkey();
        } else if (item.element.startsWith(CGRumImpl.RumType.RUM_ALARM.name())) {
            inMsg = inMsg.replaceFirst(CGRumImpl.RumType.RUM_ALARM.name(), "");
            appTag = RumConfigConstant.getAlarmAppTag();
            appKey = RumConfigConstant.getAlarmAppKey();
        } else {
            type = CGRumImpl.RumType.RUM_NORMAL;
            appTag = mRumConfig.getRumAppid();
            appKey = mRumConfig.getRumAppkey();
        }

        // The enqueue-time stamp goes into both the signature and the URL.
        String timestamp = item.timeStamp;
        String signature = DeviceUtils.makeSignature(appTag, timestamp, appKey);

        if (endPoint == null) {
            LogUtil.terminal(new CGNormalReportLog.Builder(TAG, "core")
                    .logLevel(CGLog.LogLevel.d)
                    .logs("RUM events flushed, endpoint==null")
                    .build());
            isSending.set(false);
            return;
        }

        // Gives endpoint?tag=<appTag>&timestamp=<ts>&num=<lines>&signature=<sig>, with the values
        // appended as they are.
        ext = new StringBuilder(endPoint)
                .append("?tag=").append(appTag)
                .append("&timestamp=").append(timestamp)
                .append("&num=").append(length)
                .append("&signature=").append(signature).toString();

        LogUtil.terminal(LogUtil.LogType.d, null,
                TAG, String.format("RUM element test %s,%s", type.name(),appTag));
        final String finalInnerMsg = inMsg;
        // The body gets the same newline collapse as the line count, so num matches the lines
        // sent.
        CGStringRequest CGStringRequest = new CGStringRequest(ext, inMsg.replaceAll("\n\n", "\n"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        VerificationUtils.FunctionSendToPc("result", "RUM element flushed success:" + finalInnerMsg, 1);
                        LogUtil.terminal(LogUtil.LogType.d, null,
                                TAG, "RUM element flushed success:" + finalInnerMsg);
                        // Success moves the flow to sendNextImpl, which removes the head and saves
                        // the deque.
                        sendQueueNext();//发送下一条消息。
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.fillInStackTrace();
                VerificationUtils.FunctionSendToPc("result", "RUM element flushed, request error:" + error.toString(), 0);
                LogUtil.terminal(LogUtil.LogType.d, null,
                        TAG, "RUM element flushed, request error:" + error.toString());
                // A 403 is treated as final: the entry is removed like a success, and it is not
                // retried.
                if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                    sendQueueNext();//发送下一条消息。
                    return;
                }
                LogUtil.terminal(new CGNormalReportLog.Builder(TAG, "core")
                        .logLevel(CGLog.LogLevel.d)
                        .logs("overside max retry times, retry at 5 min")
                        .build());
                // Other errors leave isSending true, so later sendQueueFirst calls do nothing
                // until the retry message clears it.
                CGDomainConnectivityChecker.getInstance().retryCheckModuleDomain(CGBaseLogBean.RUM_MODULE);
                if (sHander != null) {
                    // Only one retry is pending at a time, so repeated failures do not stack
                    // messages.
                    if (!sHander.hasMessages(SEND_RETRY)) {
                        sHander.sendEmptyMessageDelayed(SEND_RETRY, RETRY_INTERVAL);
                    }
                }
            }
        });

        // With no network, no request is sent; the flag is released and the head stays queued for
        // the next sendQueueFirst.
        if (SystemUtil.isNetworkConnected()) {
            DateReqestNetworkUtils.add(CGStringRequest);
        } else {
            isSending.set(false);
        }
    }

    /**
     * After shutdown, tasks already queued still run, but new adds and sends are skipped. Removing
     * SEND_RETRY stops a pending retry from posting to the stopped executor.
     */
    public void release() {
        if (submitPool != null) {
            submitPool.shutdown();
        }
        if (sendPool != null) {
            sendPool.shutdown();
        }
        if (sHander != null) {
            if (sHander.hasMessages(SEND_RETRY)) {
                sHander.removeMessages(SEND_RETRY);
            }
        }
    }
}
