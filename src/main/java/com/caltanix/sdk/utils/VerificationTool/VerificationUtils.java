/*
 * Sends SDK check reports as JSON over TCP to a host on port 9999, set through staticCheckStart or
 * resetHost; until a host is set, every send is skipped. staticCheckStart gathers the app's
 * version, signing digests and environment flag and sends them first. The module-named helpers
 * forward later events through sendToPc. Separately, checkOpenDebug decides on a background thread
 * whether a stored debug flag is set, and isSdkVerifyCheckStart reads that flag together with the
 * host.
 */
package com.caltanix.sdk.utils.VerificationTool;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.SystemUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationUtils {
    /**
     * Sends run on these five threads, so several reports may be in flight at once and can arrive
     * out of order.
     */
    private static ExecutorService singlePool = Executors.newFixedThreadPool(5);

    /**
     * Null until a host is set. Each send task reads it when the task runs, so changing it also
     * affects sends already queued.
     */
    private static String HOST = null;
    private static final int TCP_SERVER_PORT = 9999;
    private static String LOG_TAG = "VerificationUtils";



    private static String DEBUG_TAG = "debug.cgsdk.app";
    /**
     * True when a host is set or the stored debug flag is on.
     */
    public static boolean isSdkVerifyCheckStart(){
        // the debug flag is stored asynchronously by checkOpenDebug, so an early call may still read false
        boolean isDebug = LocalStorageUtils.retrieveBoolean(ContextConstantUtils.getActiveContext(),"cg_is_open_debug",false);
        return  !TextUtils.isEmpty(HOST) || isDebug;
    }

    public static void staticCheckStart(String ip, Activity activity){
        // Keeps the part after the first colon, so "tag:host" gives "host". Text without a colon
        // throws ArrayIndexOutOfBoundsException before anything is sent.
        resetHost(ip.split(":")[1]);

        String sha1  = DeviceUtils.getSHA1Signature(activity);
        String sha256 = DeviceUtils.getSHA256Signature(activity);
        String md5 = DeviceUtils.getSignMd5Str(activity);

        String targetSdkVersion = String.valueOf(activity.getApplicationInfo().targetSdkVersion);

        JSONObject data = new JSONObject();
        // Any failure here, such as missing meta-data, is printed and stops filling the object, so
        // the report still goes out with only the keys put so far.
        try {
            PackageInfo packageInfo= activity.getPackageManager().getPackageInfo(activity.getPackageName(), 1);
            if (packageInfo != null) {
                data.put("versionName",packageInfo.versionName);
                data.put("versionCode",packageInfo.versionCode);
                data.put("targetSdkVersion",targetSdkVersion);
                data.put("appName",activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo()));
            }
            data.put("sha1",sha1);
            data.put("sha256",sha256);
            data.put("md5",md5);
            boolean environment = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).
                    metaData.getBoolean("dd_sdk_environment_production");
            // A missing meta-data key reads as false, so it reports sandbox.
            data.put("environment",environment ? "production" : "sandbox");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The JSON goes in the action slot and the APK path in the msg slot of the object that is
        // sent.
        sendToPc("static_test_begin",data.toString(),activity.getApplicationContext().getPackageResourcePath(),1);

    }

    public static void sendToPc(String toModule, String subModule, String msg, int status) {

        if(TextUtils.isEmpty(HOST)){
            return;
        }

        // Each send opens its own connection, waits at most one second to connect, writes one JSON
        // object without a line ending and reads one reply line.
        singlePool.submit(
                new Runnable() {
                    @Override
                    public void run() {
                        String sendMsg = "";
                        try {
                            Socket socket = new Socket();
                            socket.connect(new InetSocketAddress(HOST, VerificationUtils.TCP_SERVER_PORT), 1000);
                            BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

                            JSONObject jb = new JSONObject();
                            try {
                                jb.put("module", toModule);
                                jb.put("msg", msg);
                                jb.put("action", subModule);
                                jb.put("status", status);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            sendMsg = jb.toString();

                            bw.write(sendMsg);
                            bw.flush();

                            // readLine returns null when the host closes without replying; that
                            // becomes the text "null", which is not treated as a failure.
                            String feedBack = br.readLine() + System.getProperty("line.separator");
                            if(feedBack.trim().equals("fail")){
                                LogUtil.terminal(LogUtil.LogType.e,null,LOG_TAG,"sent: " + sendMsg);
                                LogUtil.terminal(LogUtil.LogType.e,null,LOG_TAG,"received: " + feedBack);
                            }
                            socket.close();


                        } catch (UnknownHostException e) {
                            // Connection and I/O errors are logged with the message built so far,
                            // which is empty if the failure came before the JSON was made.
                            LogUtil.terminal(LogUtil.LogType.e,null,LOG_TAG,"UnknownHostException: " + sendMsg);
                            e.printStackTrace();
                        } catch (IOException e) {
                            LogUtil.terminal(LogUtil.LogType.e,null,LOG_TAG,"IOException: " + sendMsg);
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Runs on a new thread, so the stored flag changes some time after the call returns. The flag
     * is set only when the debug.cgsdk.app property equals the package name and game id joined by
     * a dot: package p with game id 42 needs the value p.42. Any other value, or none, removes the
     * flag.
     */
    public static void checkOpenDebug(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = ContextConstantUtils.getActiveContext();
                String debugProperty =SystemUtil.getAdbProperty(DEBUG_TAG);
                String appDebugTag = String.format("%s.%s",context.getPackageName(),ContextConstantUtils.getGameId());
                LogUtil.terminal(LogUtil.LogType.d,null,LOG_TAG,String.format("debugProperty:%s, appDebugTag:%s",debugProperty,appDebugTag));
                if(appDebugTag.equals(debugProperty)){
                    LocalStorageUtils.save(context,"cg_is_open_debug",Boolean.TRUE);
                    // Logging is switched on only on a match; the else branch does not switch it
                    // off.
                    LogUtil.setLOG(true);
                }else {
                    LocalStorageUtils.wipe(context,"cg_is_open_debug");
                }
            }
        }).start();
    }

    /**
     * Each of these helpers only fixes the module name (function, bi, RequestUrl or adjust) and
     * passes the rest through.
     */
    public static void FunctionSendToPc(String action, String msg, int status) {
        sendToPc("function",action,msg,status);

    }

    public static void BiSendToPc(String action, String msg, int status) {
        sendToPc("bi",action,msg,status);

    }

    public static void RequestUrlSendToPc(String action, String msg, int status) {
        sendToPc("RequestUrl",action,msg,status);

    }

    public static void AdjustSendToPc(String action, String msg, int status) {
        sendToPc("adjust",action,msg,status);

    }

    /**
     * Passing null or an empty string turns every later send off.
     */
    public static void resetHost(String host){
        VerificationUtils.HOST = host;
    }
}
