/*
 * Checks whether each registered module's domains can be reached on port 443 and, if none can,
 * tries a fallback IP and port, reporting every outcome to the module's callback and to the log. A
 * module registers a CGDomainConnectivityInfo once under its module name; registration validates
 * it, stores it in a concurrent map and starts the first check. Later checks come from network
 * switches or failed requests, and all of them pass through pingDomainConnectivity. That method
 * enforces a per-module busy flag and a minimum interval, then queues the work on a thread pool.
 * Inside a task, domains are tried in list order until one connects; otherwise connectIP consults
 * the table filled by registerIPList.
 */
package com.caltanix.sdk.domain;

import android.text.TextUtils;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGBaseLogBean;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.SystemUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CGDomainConnectivityChecker {
    private static final String LOG_TAG = "CGDomainConnectivityChecker";
    // HTTPS端口
    private static final int PORT = 443;
    // 默认时间间隔1分钟
    private static final long TIME_INTERVAL = 60 * 1000;
    private static final String DOMAIN_CONNECTIVITY = "DomainConnectivity_";
    // 核心线程数
    private static final int CORE_POOL_SIZE = 0;
    // 最大线程数
    private static final int MAXIMUM_POOL_SIZE = 6;
    /**
     * When true, rumReport tags its entries with the RUM log type; when false the log type stays
     * null.
     */
    private boolean MOBILE_DOMAIN_CHECKER_DEBUG = true;
    /**
     * Gates the fallback in connectIP; when false, a module whose domains all fail reports
     * AllDomainConnectivityChecksFailed without trying an IP.
     */
    private boolean MOBILE_OPEN_IP_CHECK = true;

    private CGDomainConnectivityChecker() {
    }

    /**
     * Stays null until registerIPList is first called, which connectIP treats as having no
     * fallback; keys come from the JSON object's member names and are looked up by module name.
     */
    private HashMap<String, CGIpConnectivityInfo> domainIPDetailHashMap = null;
    /**
     * Module name to registered info; registration refuses a name already present, so the first
     * registration for a name is kept.
     */
    private ConcurrentHashMap<String, CGDomainConnectivityInfo> domainInfoHashMap = new ConcurrentHashMap<>();
    /**
     * The queue is unbounded, so the pool only adds threads beyond the core size when a task is
     * refused, which this queue does not do. Queued checks therefore run one after another on a
     * single worker that is started on demand.
     */
    private final ExecutorService threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
            0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    private static long networkSwitchingTime;

    /**
     * The holder class creates the instance on first access, and JVM class initialisation makes
     * that creation happen once even with concurrent callers.
     */
    public static CGDomainConnectivityChecker getInstance() {
        return CGDomainConnectivityChecker.SingleInstance.instance;
    }

    public void setMobileDomainCheckerDebug(boolean debug) {
        MOBILE_DOMAIN_CHECKER_DEBUG = debug;
    }

    public void setMobileOpenIpCheck(boolean open) {
        MOBILE_OPEN_IP_CHECK = open;
    }

    /**
     * 单例持有类
     */
    private static class SingleInstance {
        private static CGDomainConnectivityChecker instance = new CGDomainConnectivityChecker();
    }

    // 触发时机
    public enum TriggerTiming {
        // 域名初始化验证
        InitialVerification,
        // 手机网络切换验证
        NetworkSwitchingVerification,
        // 网络请求失败触发的重新验证
        NetworkRequestFailed
    }

    /**
     * RUM日志上报接口
     */
    private void rumReport(String moduleName, String triggerTiming, String currentState, String url, String desc, CGError cgError) {
        // A null log type is passed through to the builder when debugging is off.
        CGLog.LogType logType = null;
        if (MOBILE_DOMAIN_CHECKER_DEBUG) {
            logType = CGLog.LogType.rum;
        }
        CGNormalReportLog.Builder builder = new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.DOMAIN_CONNECTIVITY_MODULE)
                .logType(logType)
                .logLevel(CGLog.LogLevel.d)
                .eTag(moduleName)
                .eventParams(triggerTiming)
                .logs(String.format("[DomainConnectivityChecker] %s", desc));
        if (!TextUtils.isEmpty(url)) {
            builder.setHttpUrl(url);
        }
        if (!TextUtils.isEmpty(moduleName)) {
            builder.eTag(moduleName);
        }
        if (!TextUtils.isEmpty(triggerTiming)) {
            builder.eventParams(triggerTiming);
        }
        if (!TextUtils.isEmpty(currentState)) {
            builder.currentState(currentState);
        }
        // An error raises the entry from debug to error level and records its code; all other
        // calls stay at debug.
        if (cgError != null) {
            builder.errorCode(cgError.getErrCode()).logLevel(CGLog.LogLevel.e);
        }
        CGLog cgLog = builder.build();
        LogUtil.terminal(cgLog);
    }

    /**
     * 本地日志上报接口
     *
     * @param log 日志内容
     */
    private void logReport(String log) {
        logReport(log, CGLog.LogLevel.d);
    }

    /**
     * 本地普通日志上报接口
     *
     * @param log 日志内容
     */
    private void logReport(String log, CGLog.LogLevel logLevel) {
        // Filed under TOOLS_MODULE, unlike rumReport, which uses DOMAIN_CONNECTIVITY_MODULE.
        CGNormalReportLog cgLog = new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.TOOLS_MODULE)
                .logLevel(logLevel)
                .logs(String.format("[DomainConnectivityChecker] %s", log))
                .build();
        LogUtil.terminal(cgLog);
    }

    /**
     * Used for every rejection before a check starts: it puts the description into the extra of
     * CGError.DomainConnectivityChecksFailed and calls back with that error and no domain or IP.
     * The callback runs on the caller's thread, not the pool.
     */
    private void callbackDomainConnectivityChecksFailed(String desc, CGDomainConnectivityCheckCallback domainConnectivityCheckCallback) {
        CGError cgError = CGError.DomainConnectivityChecksFailed;
        cgError.setExtra(desc);
        domainConnectivityCheckCallback(domainConnectivityCheckCallback, cgError, null, null);
        logReport(desc);
    }

    /**
     * 手动触发域名联通性检查
     *
     * @param domainConnectivityInfo 域名配置信息
     * @param triggerTiming          触发时机
     */
    public void pingDomainConnectivity(final CGDomainConnectivityInfo domainConnectivityInfo, final TriggerTiming triggerTiming) {
        // A null info has no callback to notify, so it is only logged; retryCheckModuleDomain
        // reaches this for an unregistered module name.
        if (domainConnectivityInfo == null) {
            logReport("pingDomainConnectivity domainConnectivityInfo is null ");
            return;
        }
        if (!SystemUtil.isNetWorkAvailable) {
            callbackDomainConnectivityChecksFailed(String.format("ModuleName：%s Network is not available", domainConnectivityInfo.moduleName), domainConnectivityInfo.checkCallback);
            return;
        }
        // The flag is set before the task is queued and cleared in the task's finally block, so a
        // request made while a check is queued or running is rejected.
        if (domainConnectivityInfo.isChecking.get()) {
            callbackDomainConnectivityChecksFailed(String.format("ModuleName：%s is being verified", domainConnectivityInfo.moduleName), domainConnectivityInfo.checkCallback);
            return;
        }
        // Example with intervalTime 60000: a check started at 1,000,000 ms rejects a call at
        // 1,030,000 (difference 30,000) and accepts one at 1,060,000.
        long currTime = System.currentTimeMillis();
        if (currTime - domainConnectivityInfo.timestampInteger < domainConnectivityInfo.intervalTime) {
            callbackDomainConnectivityChecksFailed(String.format("ModuleName：%s Under time limit", domainConnectivityInfo.moduleName), domainConnectivityInfo.checkCallback);
            return;
        }
        // The timestamp is taken when the check is accepted, not when it finishes, so the interval
        // is measured between starts.
        domainConnectivityInfo.timestampInteger = currTime;
        domainConnectivityInfo.isChecking.set(true);
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    rumReport(domainConnectivityInfo.moduleName, triggerTiming.name(), null, null
                            , String.format("Domain name connectivity verification started,Module:%s ，triggerTiming:%s", domainConnectivityInfo.moduleName, triggerTiming), null);
                    boolean isConnect = false;
                    // Iterates over a copy, so changes to the module's list during the run do not
                    // affect this pass.
                    List<String> domainList = new ArrayList<>(domainConnectivityInfo.domainList);
                    String[] ips;
                    for (int i = 0; i < domainList.size(); i++) {
                        String domain = domainList.get(i);
                        if (TextUtils.isEmpty(domain)) {
                            continue;
                        }

                        try {
                            ips = domain.split("/");
                            if (ips.length > 2) {
                                isConnect = SystemUtil.checkDomainConnectivity(ips[2], PORT, domainConnectivityInfo.maximumTime);
                            }
                            // The first reachable domain ends the loop, and later domains are not
                            // tried; the callback receives the full entry string, not just the
                            // host.
                            if (isConnect) {
                                String desc = String.format("Single domain connectivity verification result Module:%s,isConnect:%s,triggerTiming:%s,domain:%s",
                                        domainConnectivityInfo.moduleName, true, triggerTiming, domain);
                                rumReport(domainConnectivityInfo.moduleName, triggerTiming.name(), "success", domain, desc, null);
                                domainConnectivityCheckCallback(domainConnectivityInfo.checkCallback, null, domain, null);
                                break;
                            } else {
                                String desc = String.format("Single domain connectivity verification result Module:%s,isConnect:%s,triggerTiming:%s,domain:%s,cgError:%s",
                                        domainConnectivityInfo.moduleName, false, triggerTiming, domain, CGError.SingleDomainConnectivityChecksFailed.toJsonString());
                                rumReport(domainConnectivityInfo.moduleName, triggerTiming.name(), "fail", domain, desc, null);
                            }
                        } catch (Exception e) {
                            // An exception for one domain is only logged, and the loop moves on to
                            // the next entry.
                            logReport("pingDomainConnectivity Exception：" + e.getMessage());
                        }
                    }
                    if (!isConnect) {
                        // The failure report lists every entry joined by commas, including empty
                        // ones that were skipped.
                        String domain = TextUtils.join(",", domainList);
                        String desc = String.format("Single domain connectivity verification result Module:%s,isConnect:%s,triggerTiming:%s,domain:%s,cgError:%s",
                                domainConnectivityInfo.moduleName, false, triggerTiming, domain, CGError.AllDomainConnectivityChecksFailed.toJsonString());
                        rumReport(domainConnectivityInfo.moduleName, triggerTiming.name(), "fail", domain, desc, null);
                        // The fallback runs inside the try, so the busy flag stays set until the
                        // IP check and its callback finish.
                        connectIP(domainConnectivityInfo, triggerTiming);
                    }
                } finally {
                    // Cleared in finally, so an exception from a callback or report cannot leave
                    // the module permanently marked as checking.
                    domainConnectivityInfo.isChecking.set(false);
                }
            }
        });
    }

    /**
     * Ends a failed domain pass with exactly one callback. It reports the reachable IP,
     * DomainConnectivityCheckIPFailed, or AllDomainConnectivityChecksFailed when no fallback is
     * available.
     */
    private void connectIP(CGDomainConnectivityInfo domainConnectivityInfo, TriggerTiming triggerTiming) {
        if (MOBILE_OPEN_IP_CHECK && domainIPDetailHashMap != null) {
            logReport(String.format("start connectIP , moduleName:%s", domainConnectivityInfo.moduleName));
            // The table is looked up by module name, so registerIPList must use module names as
            // its keys for a fallback to be found.
            CGIpConnectivityInfo ipConnectivityInfo = domainIPDetailHashMap.get(domainConnectivityInfo.moduleName);
            if (ipConnectivityInfo != null) {
                boolean isConnectIp = SystemUtil.checkDomainConnectivity(ipConnectivityInfo.ip, ipConnectivityInfo.port, domainConnectivityInfo.maximumTime);
                String ip = null;
                CGError cgError = null;
                if (isConnectIp) {
                    // With ip "h" and port 8080 the callback receives "h:8080/" in its ip
                    // argument, with a null error and a null domain.
                    ip = ipConnectivityInfo.ip + ":" + ipConnectivityInfo.port + "/";
                } else {
                    cgError = CGError.DomainConnectivityCheckIPFailed;
                }
                rumReport(domainConnectivityInfo.moduleName, triggerTiming.name(), "fail", null
                        , String.format("connectIP moduleName:%s,isConnect:%s", domainConnectivityInfo.moduleName, isConnectIp)
                        , cgError);
                domainConnectivityCheckCallback(domainConnectivityInfo.checkCallback, cgError, null, ip);
            } else {
                // No entry for this module means no fallback, so the result is the same as when
                // the fallback is disabled.
                domainConnectivityCheckCallback(domainConnectivityInfo.checkCallback, CGError.AllDomainConnectivityChecksFailed, null, null);
                String cgErrorHost = "AllDomainConnectivityChecksFailed:" + domainConnectivityInfo.moduleName;
                rumReport(domainConnectivityInfo.moduleName
                        , triggerTiming.name(), "fail", null, cgErrorHost, CGError.AllDomainConnectivityChecksFailed);
            }
        } else {
            domainConnectivityCheckCallback(domainConnectivityInfo.checkCallback, CGError.AllDomainConnectivityChecksFailed, null, null);
            rumReport(domainConnectivityInfo.moduleName
                    , triggerTiming.name(), "fail", null, "AllDomainConnectivityChecksFailed", CGError.AllDomainConnectivityChecksFailed);
        }
    }

    /**
     * 连接状态回调
     * @param domainConnectivityCheckCallback 回调
     * @param cgError 错误信息
     * @param domain 域名connect通的
     * @param ip 连通的IP
     */
    private void domainConnectivityCheckCallback(CGDomainConnectivityCheckCallback domainConnectivityCheckCallback
            , CGError cgError, String domain, String ip) {
        // Every outcome passes through here and is logged, even when the callback is null. Results
        // from a check arrive on a pool thread.
        logReport(String.format("domainConnectivityCheckCallback host:%s,cgError:%s", domain, cgError != null ? cgError.toJsonString() : "null"));
        if (domainConnectivityCheckCallback != null) {
            domainConnectivityCheckCallback.domainConnectivityCheckCallback(cgError, domain, ip);
        }

    }

    private boolean isInHashMap(String moduleName) {
        return domainInfoHashMap != null && domainInfoHashMap.containsKey(moduleName);
    }

    private boolean isInRunningHashMap(String moduleName) {
        // True only when the module is registered and its check is queued or running.
        return domainInfoHashMap != null && domainInfoHashMap.get(moduleName) != null && domainInfoHashMap.get(moduleName).isChecking.get();
    }

    public void registerDomainConnectivityInfo(CGDomainConnectivityInfo CGDomainConnectivityInfo) {
        if (CGDomainConnectivityInfo == null) {
            logReport("pingDomainConnectivity domainConnectivityInfo is null ");
            return;
        }
        logReport("registerDomainConnectivityInfo start :" + CGDomainConnectivityInfo.moduleName);
        // Without a callback there is nothing to notify, so the problem is only logged and the
        // info is not stored.
        if (CGDomainConnectivityInfo.checkCallback == null) {
            String desc = String.format("ModuleName：%s missing necessary parameters ：checkCallback", CGDomainConnectivityInfo.moduleName);
            CGError.DomainConnectivityChecksFailed.setExtra(desc);
            logReport(desc);
            return;
        }
        // The checks run in this order: callback, module name, domain list, then duplicate name.
        // The first failure is reported and nothing is stored.
        if (TextUtils.isEmpty(CGDomainConnectivityInfo.moduleName)) {
            callbackDomainConnectivityChecksFailed(String.format("ModuleName：%s missing necessary parameters ：moduleName", CGDomainConnectivityInfo.moduleName), CGDomainConnectivityInfo.checkCallback);
            return;
        }
        if (CGDomainConnectivityInfo.domainList == null || CGDomainConnectivityInfo.domainList.size() == 0) {
            callbackDomainConnectivityChecksFailed(String.format("ModuleName：%s missing necessary parameters ：domainList", CGDomainConnectivityInfo.moduleName), CGDomainConnectivityInfo.checkCallback);
            return;
        }

        if (isInHashMap(CGDomainConnectivityInfo.moduleName)) {
            callbackDomainConnectivityChecksFailed(String.format("ModuleName：%s Already exists", CGDomainConnectivityInfo.moduleName), CGDomainConnectivityInfo.checkCallback);
            return;
        }
        // Stored before the first check is queued, so a retry or network switch can find the
        // module even while its initial check is running.
        domainInfoHashMap.put(CGDomainConnectivityInfo.moduleName, CGDomainConnectivityInfo);
        pingDomainConnectivity(CGDomainConnectivityInfo, TriggerTiming.InitialVerification);
    }

    /**
     * 手动触发域名联通性检查
     * 当网络切换触发，需要检查全部域名
     */
    public void networkSwitchingDomainConnectivity() {
        logReport("networkSwitchingDomainConnectivity start");
        if (domainInfoHashMap != null && domainInfoHashMap.size() > 0) {
            Iterator it = domainInfoHashMap.keySet().iterator();
            CGDomainConnectivityInfo cgDomainConnectivityInfo;
            while (it.hasNext()) {
                // The key iterator of a ConcurrentHashMap does not throw if other threads register
                // modules during the loop.
                String moduleName = (String) it.next();
                cgDomainConnectivityInfo = domainInfoHashMap.get(moduleName);
                // The module named "fpcs" is left out of network-switch checks. Every other module
                // still goes through pingDomainConnectivity's busy and interval gates, so one
                // checked within its interval gets a rejection callback.
                if (cgDomainConnectivityInfo != null && !"fpcs".equals(cgDomainConnectivityInfo.moduleName)) {
                    pingDomainConnectivity(cgDomainConnectivityInfo, TriggerTiming.NetworkSwitchingVerification);
                }
            }
        } else {
            logReport("networkSwitchingDomainConnectivity error: domainInfoHashMap is empty");
        }
    }

    /**
     * 网络请求失败后，重新检查指定模块的域名
     */
    public void retryCheckModuleDomain(String moduleName) {
        logReport("retryCheckModuleDomain moduleName:" + moduleName);
        if (domainInfoHashMap != null) {
            CGDomainConnectivityInfo cgDomainConnectivityInfo;
            cgDomainConnectivityInfo = domainInfoHashMap.get(moduleName);
            // An unknown module name gives a null info, which pingDomainConnectivity only logs.
            pingDomainConnectivity(cgDomainConnectivityInfo, TriggerTiming.NetworkRequestFailed);
        }

    }

    /**
     * 设置IP和port的对应关系
     *
     * @param registerIPList IP和port
     */
    public void registerIPList(JsonObject registerIPList) {
        // Entries are added or overwritten by key and never cleared, so repeated calls accumulate.
        // An example input is {"moduleA":{"ip":"h","port":8080}}.
        logReport("registerIPList registerIPList:" + registerIPList);
        if (domainIPDetailHashMap == null) {
            domainIPDetailHashMap = new HashMap<>();
        }
        CGIpConnectivityInfo ipConnectivityInfo;
        String domain, ip;
        int port;
        JsonObject json;
        for (Map.Entry<String, JsonElement> e : registerIPList.entrySet()) {
            domain = e.getKey();
            // Each value must be an object with ip and port members. Otherwise an exception
            // reaches the caller, and entries already stored in this call remain.
            json = e.getValue().getAsJsonObject();
            ip = json.get("ip").getAsString();
            port = json.get("port").getAsInt();
            ipConnectivityInfo = new CGIpConnectivityInfo();
            ipConnectivityInfo.ip = ip;
            ipConnectivityInfo.port = port;
            domainIPDetailHashMap.put(domain, ipConnectivityInfo);
        }

    }
}
