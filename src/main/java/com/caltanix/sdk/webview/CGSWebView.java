/*
 * Hosts a web page and answers its named bridge calls, each with a JSON reply built from a
 * BaseResponse whose success is "1" or "0" and serialized by the Gson made in init. Most handlers
 * pass the request to a protocol object supplied through the setters. Without one, a handler
 * either uses built-in code (file picking, root paths, saving to the gallery, deleting
 * directories) or replies with a not-implemented error. Picks are asynchronous: a handler parks a
 * callback in a field and starts an activity for result, and onActivityResult completes it later.
 * The view also pushes keyboard height, screen rotation and foreground changes to the page through
 * callHandler, and the static functionalModule and orientation fields are shared by every
 * instance.
 */
package com.caltanix.sdk.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;

import com.caltanix.sdk.bean.FileDetail;
import com.caltanix.sdk.bean.base.BaseResponse;
import com.caltanix.sdk.protocol.CGSWebViewBridgeDataStorageProtocolImpl;
import com.caltanix.sdk.protocol.CGSWebViewBridgeDeviceProtocolImpl;
import com.caltanix.sdk.protocol.impl.CGSWVJBResponseCallback;
import com.caltanix.sdk.protocol.impl.CGSWebViewBridgeApplicationProtocol;
import com.caltanix.sdk.protocol.impl.CGSWebViewBridgeDataStorageProtocol;
import com.caltanix.sdk.protocol.impl.CGSWebViewBridgeDeviceProtocol;
import com.caltanix.sdk.protocol.impl.CGSWebViewBridgeFileOperationProtocol;
import com.caltanix.sdk.protocol.impl.CGSWebViewBridgeNetworkProtocol;
import com.caltanix.sdk.protocol.impl.CGSWebViewCallback;
import com.caltanix.sdk.webview.keylinstener.KeyLayoutListener;
import com.caltanix.sdk.webview.screenorientationlistener.ScreenOrientationListener;
import com.caltanix.sdk.webviewutil.CGSWebError;
import com.caltanix.sdk.webviewutil.CGSWebErrorSerializer;
import com.caltanix.sdk.webviewutil.CGSWebFileUtils;
import com.caltanix.sdk.webviewutil.CGSWebJsonUtils;
import com.caltanix.sdk.webviewutil.CGSWebViewLogUtil;
import com.caltanix.sdk.webviewutil.CGSWebViewThreadPoolUtils;
import com.caltanix.sdk.webviewutil.CGSWebviewUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

/**
 * The host constructs the view, calls setActivity (or addActivity), forwards activity results to
 * onActivityResult, reports lifecycle changes through appBackgroundChange and calls destroy when
 * done.
 */
@SuppressLint("SetJavaScriptEnabled")
public class CGSWebView extends BridgeWebView {
    /**
     * Created by setOnGetKeyHeightListener and kept so that destroy can remove it from the view
     * tree; it stays null until setActivity has run.
     */
    public KeyLayoutListener mKeyLayoutListener;

    private final String TAG = "CGSWebView";

    /**
     * Host activity used to start pickers, resolve results and attach listeners, and passed to the
     * protocols; it is null until addActivity or setActivity is called, and while it is null
     * openPickImages and selectFile start nothing.
     */
    private Activity activity;
    /**
     * Request codes that onActivityResult uses to tell an image pick from a document choice; they
     * must differ from any codes the host activity uses for its own results.
     */
    private static final int PICK_IMAGE_CODE = 9; // 图片选择request code
    private static final int SELECT_FILE = 10; // 其他文件选择request code

    /**
     * Pending reply for the built-in album pick, set by the file_getPhotoFromAlbum fallback and
     * read in onActivityResult; only one is held, so a second request made before the first result
     * arrives replaces it.
     */
    private CGSWVJBResponseCallback getPhotoFromAlbumCallback;
    /**
     * Pending reply for the built-in file choice, set by the file_chooseFile fallback and
     * completed in onActivityResult with either a JSON result or a CGSWebError.
     */
    public   CGSWebViewCallback selectFileCallback;

    /**
     * Sub-folder of the app files directory that receives picked files; the leading slash joins it
     * to the files path, and the trailing slash lets a file name be appended directly, as
     * onActivityResult does.
     */
    public static final String FILE_PATH = "/cgs_web_view/";
    /**
     * Static, so one value applies to every instance; it becomes the last folder of the WebStorage
     * paths in getRootPath and of the Pictures folder used when saving to the gallery, and the
     * empty default leaves those paths ending in a slash.
     */
    public static String functionalModule = "";

    /**
     * Device calls always go through this default implementation, since the field is final and has
     * no setter.
     */
    private final CGSWebViewBridgeDeviceProtocol cgsWebViewBridgeDeviceProtocol = new CGSWebViewBridgeDeviceProtocolImpl();
    /**
     * Application, network and file-operation protocols start null; until a setter provides one,
     * their handlers reply with a not-implemented error or use built-in fallbacks.
     */
    private CGSWebViewBridgeApplicationProtocol cgsWebViewBridgeApplicationProtocol;
    private CGSWebViewBridgeNetworkProtocol cgsWebViewBridgeNetworkProtocol;
    /**
     * Data storage starts with a default implementation, but its setter also accepts null, which
     * the storage handlers check for.
     */
    private CGSWebViewBridgeDataStorageProtocol cgsWebViewBridgeDataStorageProtocol = new CGSWebViewBridgeDataStorageProtocolImpl();
    private CGSWebViewBridgeFileOperationProtocol cgsWebViewBridgeFileOperationProtocol;

    /**
     * Upper bound in bytes for files chosen through selectFile: 25 * 1024 * 1024 = 26,214,400. A
     * 30 MB file (31,457,280 bytes) is refused with the over-size error; a file of exactly the
     * limit passes, because the check is strictly greater than.
     */
    private long fileSizeLimit = 25 * 1024 * 1024;

    /**
     * Takes effect for the next chosen file; a limit of 0 refuses every non-empty file.
     */
    public void setFileSizeLimit(long fileSizeLimit){
        this.fileSizeLimit = fileSizeLimit;
    }

    /**
     * Changes the module folder for all instances at once, including handlers already registered,
     * because they read the field at call time.
     */
    public static void setFunctionalModule(String functionalModule){
        CGSWebView.functionalModule = functionalModule;
    }

    /**
     * Example: a files directory of /x/files gives /x/files/cgs_web_view/. init empties this
     * folder, and file_removeDirectory accepts paths inside it.
     */
    public String getFilePath(Context context){
        return context.getFilesDir() + FILE_PATH;
    }

    /**
     * Protocol setters may be called at any time after construction, because every handler reads
     * the field again on each call.
     */
    public void setCgsWebViewBridgeApplicationProtocol(CGSWebViewBridgeApplicationProtocol cgsWebViewBridgeApplicationProtocol) {
        this.cgsWebViewBridgeApplicationProtocol = cgsWebViewBridgeApplicationProtocol;
    }

    public void setCgsWebViewBridgeNetworkProtocol(CGSWebViewBridgeNetworkProtocol cgsWebViewBridgeNetworkProtocol) {
        this.cgsWebViewBridgeNetworkProtocol = cgsWebViewBridgeNetworkProtocol;
    }

    public void setCgsWebViewBridgeDataStorageProtocol(CGSWebViewBridgeDataStorageProtocol cgsWebViewBridgeDataStorageProtocol) {
        this.cgsWebViewBridgeDataStorageProtocol = cgsWebViewBridgeDataStorageProtocol;
    }

    public void setCgsWebViewBridgeFileOperationProtocol(CGSWebViewBridgeFileOperationProtocol cgsWebViewBridgeFileOperationProtocol) {
        this.cgsWebViewBridgeFileOperationProtocol = cgsWebViewBridgeFileOperationProtocol;
    }

    /**
     * All three constructors end in init, so handlers are registered and the picked-file folder is
     * cleared whichever constructor the inflater or the code uses.
     */
    public CGSWebView(Context context) {
        super(context);
        init(context);
    }
    public CGSWebView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CGSWebView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Field initializers run after the superclass constructor and before init, which then replaces
     * this plain instance with one that can serialize CGSWebError.
     */
    public Gson gson = new Gson();
    private void init(final Context context) {

         // The registered serializer decides how the error field of each BaseResponse appears in
         // the JSON sent back to the page.
         GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(CGSWebError.class,new CGSWebErrorSerializer());
        gson = builder.create();

        // Handlers are registered once here and read the activity, protocol and callback fields
        // only when they are called, so setters may still run afterwards.
        registerHandlerName(this);

        // 初始化清空所有文件数据
        CGSWebViewThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // This runs on a pool thread, so construction does not wait on disk; files copied
                // into the folder in earlier sessions are removed each time a view is created.
                String filePath = getFilePath(context);
                CGSWebViewLogUtil.logD(TAG, "deleteDirWithFile:"+filePath);
                CGSWebFileUtils.deleteDirWithFile(new File(filePath));
            }
        });
    }

    /**
     * Requires activity, since it reads the activity's window, and setActivity calls it for that
     * reason. Each keyboard height the listener reports is sent to the page under
     * webview_keyboardChange.
     */
    public void setOnGetKeyHeightListener(){
        mKeyLayoutListener = new KeyLayoutListener(activity);

        mKeyLayoutListener.setOnGetKeyHeightListener(new KeyLayoutListener.OnGetKeyHeightListener() {
            @Override
            public void onGet(int keyBoardHeight) {
                JsonObject e = new JsonObject();
                e.addProperty("keyboardHeight",keyBoardHeight);

                CGSWebViewLogUtil.logD("keyBoardHeight","keyBoardHeight:"+String.valueOf(keyBoardHeight));
                // The page's reply is ignored; the empty callback exists only because callHandler
                // takes one.
                callHandler("webview_keyboardChange", e.toString(), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                    }
                });
            }
        });
        // Attached to the root view's tree observer, so the listener is called on every global
        // layout of the window.
        activity.getWindow().getDecorView().getRootView().getViewTreeObserver().addOnGlobalLayoutListener(mKeyLayoutListener);
    }
    private ScreenOrientationListener screenOrientationListener;
    /**
     * Also requires activity. Each rotation the listener reports is mapped into the static
     * orientation field and sent to the page under webview_screenRotate.
     */
    public void setScreenOrientationListener(){
        screenOrientationListener = new ScreenOrientationListener(activity);
        screenOrientationListener.setOnOrientationChangedListener(new ScreenOrientationListener.OnOrientationChangedListener() {
            @Override
            public void onOrientationChanged(int rotation) {
                // Mapping: rotation 0 gives 1, 2 gives 2, 1 gives 3 and 3 gives 4; any other value
                // leaves orientation unchanged, so the previous value is sent again.
                switch (rotation){
                    case 0:
                        orientation = 1;
                        break;
                    case 2:
                        orientation = 2;
                        break;
                    case 1:
                        orientation = 3;
                        break;
                    case 3:
                        orientation = 4;
                        break;
                }

                // Sent as a one-property object, for example {"orientation":3} after rotation 1.
                JsonObject e = new JsonObject();e.addProperty("orientation",orientation);
                CGSWebViewLogUtil.logD("CGSWebView.orientation","CGSWebView.orientation:"+String.valueOf(orientation));
                callHandler("webview_screenRotate", e.toString(), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                    }
                });
            }
        });

        // The listener is enabled only when it reports that it can detect orientation; otherwise
        // it stays disabled and the page receives no rotation events.
        if ((screenOrientationListener != null)) {
            if ((screenOrientationListener.canDetectOrientation())) {
                screenOrientationListener.enable();
            } else {
                screenOrientationListener.disable();
            }
        }
    }
    /**
     * Static, so the latest rotation seen by any instance is visible to all of them.
     */
    public static int orientation;
    /**
     * Unlike setActivity, this stores the activity only: pickers and handlers work, but the page
     * gets no keyboard or rotation events.
     */
    public void addActivity(Activity activity){
        this.activity = activity;
    }

    /**
     * The activity is stored first because both listener setups read it.
     */
    public void setActivity(Activity activity){
        this.activity = activity;
        setOnGetKeyHeightListener();
        setScreenOrientationListener();
    }

    /**
     * 设置选项的IntentResult回调
     * @param requestCode request code
     * @param resultCode result code
     * @param intent intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        // The view does not receive activity results itself; the host has to forward them here.
        // resultCode is not examined, so a cancel is recognised only by a missing intent or data
        // URI.
        if (requestCode == PICK_IMAGE_CODE) {
            if (intent!= null && intent.getData() != null){
                //开启文件返回则发送回调
                Uri uri = intent.getData();
                CGSWebViewLogUtil.logD(TAG,"multiple current Uri:"+uri);
                try {
                    // Resolves the picked URI to a local path, using the picked-file folder as the
                    // target; any exception is reported to the page through fail, with the
                    // exception's message.
                    String path = CGSWebFileUtils.uriToFilePathApi(activity,uri,getFilePath(activity));
                    CGSWebViewLogUtil.logD(TAG,"multiple current path:"+path);
                    if (getPhotoFromAlbumCallback != null){
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("filePath",path);
                        getPhotoFromAlbumCallback.success(jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getPhotoFromAlbumCallback != null){
                        getPhotoFromAlbumCallback.fail(e.getMessage());
                    }
                }
            } else if (getPhotoFromAlbumCallback != null){
                // 用户取消
                getPhotoFromAlbumCallback.fail("user cancelled");
            }
        } else if (requestCode == SELECT_FILE){
            // Everything in this branch, including a null file detail or a failed copy, falls into
            // the catch and is reported as the general choose-file failure.
            try {
                if (intent!= null && intent.getData() != null){
                    //开启文件返回则发送回调
                    Uri uri = intent.getData();
                    // Name, size and type are read before any copying, so a file over the limit is
                    // refused without being copied.
                    FileDetail fileDetail = CGSWebviewUtils.getFileSizeFromUri(activity,uri);
                    CGSWebViewLogUtil.logD(TAG,"SELECT_FILE current Uri:"+uri);

                    if (fileDetail.fileSize > fileSizeLimit){
                        if (selectFileCallback != null){
                            selectFileCallback.fail(CGSWebError.CGSWBErrorChooseFileOverSizeFailed);
                        }
                    } else {
                        // getName keeps only the last part of the reported name, so a name such as
                        // a/b/report.pdf is stored as report.pdf directly in the picked-file
                        // folder; two choices with the same name share one target path.
                        String targetPath = getFilePath(activity)+new File(fileDetail.fileName).getName();
                        String path = CGSWebFileUtils.uriToFile(activity,uri, targetPath);
                        if (selectFileCallback != null){
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("filePath",path);
                            jsonObject.addProperty("fileName", fileDetail.fileName);
                            jsonObject.addProperty("fileType", fileDetail.fileType);
                            selectFileCallback.success(jsonObject);
                        }

                    }
                } else {
                    // 用户取消
                    if (selectFileCallback != null){
                        selectFileCallback.fail(CGSWebError.CGSWBErrorChooseFileCancelFailed);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // 选取文件失败
                if (selectFileCallback != null){
                    selectFileCallback.fail(CGSWebError.CGSWBErrorChooseFileFailed);
                }
            }
        }
    }


    /**
     * 从相册获取图片
     */
    public void openPickImages(){
        // Both branches return with PICK_IMAGE_CODE, so onActivityResult handles them the same
        // way; setActivity or addActivity must have run, or nothing is started.
        int sdk = Build.VERSION.SDK_INT;
        CGSWebViewLogUtil.logD(TAG, "openPickImages："+sdk);
        if (activity != null){
            // From API level 33 the system photo picker action is used, which MediaStore defines
            // from that level; older versions ask a gallery app to pick from external images.
            if (sdk >= 33) {
                Intent intent  = new  Intent(MediaStore.ACTION_PICK_IMAGES);
                intent.setType("image/*");
                activity.startActivityForResult(intent, PICK_IMAGE_CODE);
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                activity.startActivityForResult(intent, PICK_IMAGE_CODE);

            }
        }
    }

    /**
     * 文件选择
     */
    public void selectFile() {
        if (activity != null){
            Intent intent = new Intent();
            intent.setDataAndType( MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"*/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(intent, SELECT_FILE);
        }
    }

    /**
     * 获取APP内存文件夹路径
     */
    public JsonObject getRootPath(Context context, String functionalModule){
        // A null context gives null, which the file_getRootPath fallback places in the result as
        // it is.
        if (context == null){
            return null;
        }

        JsonObject jsonObject = new JsonObject();
        String rootPath = context.getFilesDir().getAbsolutePath();

        // Only strings are built here; no directory is created. With files directory /x/files and
        // module pay, the three paths are /x/files/WebStorage/pay,
        // /x/files/WebStorage/pay/Download and /x/files/WebStorage/pay/Temp.
        jsonObject.addProperty("rootPath",rootPath+"/WebStorage/"+functionalModule);
        jsonObject.addProperty("downloadPath",rootPath+"/WebStorage/"+functionalModule+"/Download");
        jsonObject.addProperty("tempPath",rootPath+"/WebStorage/"+functionalModule+"/Temp");

        return jsonObject;
    }

    /**
     * Called from init with this view. Each handler builds its own BaseResponse per call and
     * answers by passing the serialized response to function.onCallBack; asynchronous protocols
     * make that call later, from their callbacks.
     */
    public void registerHandlerName(CGSWebView mWebView){
        /**
         * 获取设备信息
         */
        mWebView.registerHandler("device_getDeviceInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                CGSWebViewLogUtil.logD(TAG, "DEVICEGETDEVICEINFO data："+data);
                BaseResponse<JsonObject> baseResponse = new BaseResponse<>();
                // The device protocol builds the result from the activity, and success is set to 1
                // without checking it.
                baseResponse.result = cgsWebViewBridgeDeviceProtocol.getDeviceInfoWithResponseCallback(activity);
                baseResponse.success = "1";
                function.onCallBack(gson.toJson(baseResponse));
            }
        });

        /**
         * 获取屏幕状态
         */
        mWebView.registerHandler("device_getScreenInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                CGSWebViewLogUtil.logD(TAG, "device_getScreenInfo data："+data);
                BaseResponse<JsonObject> baseResponse = new BaseResponse<>();
                // Same shape as device_getDeviceInfo, with the screen state as the result.
                baseResponse.result = cgsWebViewBridgeDeviceProtocol.getScreenStateWithResponseCallback(activity);
                baseResponse.success = "1";
                function.onCallBack(gson.toJson(baseResponse));
            }
        });

        /**
         * 打开其他应用程序
         */
        mWebView.registerHandler("device_openApp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                CGSWebViewLogUtil.logD(TAG, "device_openApp data："+data);
                BaseResponse<JsonObject> baseResponse  = new BaseResponse<>();
                // A null return counts as success; any returned error turns the reply into success
                // 0 with that error attached.
                CGSWebError error = cgsWebViewBridgeDeviceProtocol.openAppWithJSONParam(activity,data);
                baseResponse.success = "1";
                if (error != null){
                    baseResponse.success = "0";
                    baseResponse.error = error;
                }
                function.onCallBack(gson.toJson(baseResponse));
            }
        });

        /**
         * 打开外部浏览器
         */
        mWebView.registerHandler("device_openWebBrowser", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                CGSWebViewLogUtil.logD(TAG, "device_openWebBrowser data："+data);
                BaseResponse<JsonObject> baseResponse  = new BaseResponse<>();
                // Same contract as device_openApp: null counts as success, otherwise the returned
                // error is sent.
                CGSWebError error = cgsWebViewBridgeDeviceProtocol.openWebBrowserWithJSONParam(activity,data);
                baseResponse.success = "1";
                if (error != null){
                    baseResponse.success = "0";
                    baseResponse.error = error;
                }
                function.onCallBack(gson.toJson(baseResponse));
            }
        });

        /**
         * 获取应用程序信息
         */
        mWebView.registerHandler("app_getAppInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                CGSWebViewLogUtil.logD(TAG, "app_getAppInfo data："+data);
                BaseResponse<JsonObject> baseResponse  = new BaseResponse<>();
                // Without an application protocol, the page is told the native method is not
                // implemented.
                if (cgsWebViewBridgeApplicationProtocol!=null){
                    JsonObject jsonObject = cgsWebViewBridgeApplicationProtocol.getAppInfoWithResponseCallback();
                    baseResponse.result = jsonObject;
                    baseResponse.success = "1";
                } else {
                    baseResponse.error = CGSWebError.CGSWBErrorNativeMethodNotImplemented;
                    baseResponse.success = "0";
                }
                function.onCallBack(gson.toJson(baseResponse));
            }
        });

        /**
         * 保存数据
         */
        mWebView.registerHandler("dataStore_saveKeyValuePairs", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                CGSWebViewLogUtil.logD(TAG, "dataStore_saveKeyValuePairs data："+data);
                BaseResponse<JsonObject> baseResponse  = new BaseResponse<>();
                if (cgsWebViewBridgeDataStorageProtocol != null){
                    try {
                        // The raw JSON string from the page is handed to the storage protocol
                        // unparsed; an exception becomes a save-data error carrying the
                        // exception's message.
                        cgsWebViewBridgeDataStorageProtocol.saveKeyValuePairs(activity,data);
                        baseResponse.success = "1";
                    } catch (Exception  e) {
                        baseResponse.success = "0";
                        baseResponse.error = CGSWebError.CGSWBErrorSaveDataFailed;
                        baseResponse.error.setDesc(e.getMessage());
                    }
                } else {
                    baseResponse.success = "0";
                    // Without a storage protocol, saving reports the save-data error rather than
                    // not-implemented, unlike the get handler.
                    baseResponse.error = CGSWebError.CGSWBErrorSaveDataFailed;
                }
                function.onCallBack(gson.toJson(baseResponse));
            }
        });

        /**
         * 获取数据
         */
        mWebView.registerHandler("dataStore_getKeyValuePairs", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                CGSWebViewLogUtil.logD(TAG, "dataStore_getKeyValuePairs data："+data);
                BaseResponse<JsonElement> baseResponse  = new BaseResponse<>();
                if (cgsWebViewBridgeDataStorageProtocol != null){
                    try {
                        // The result is whatever JSON element the protocol returns for the
                        // request; failures reuse the save-data error code, with the exception's
                        // message.
                        JsonElement dataMap = cgsWebViewBridgeDataStorageProtocol.getKeyValuePairs(activity,data);
                        baseResponse.result = dataMap;
                        baseResponse.success = "1";
                    } catch (Exception  e) {
                        e.printStackTrace();
                        baseResponse.success = "0";
                        baseResponse.error = CGSWebError.CGSWBErrorSaveDataFailed;
                        baseResponse.error.setDesc(e.getMessage());
                    }
                } else {
                    baseResponse.success = "0";
                    baseResponse.error = CGSWebError.CGSWBErrorNativeMethodNotImplemented;
                }
                function.onCallBack(gson.toJson(baseResponse));
            }
        });

        /**
         * 移除数据
         */
        mWebView.registerHandler("dataStore_removeKeyValuePairs", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                CGSWebViewLogUtil.logD(TAG, "dataStore_removeKeyValuePairs data："+data);
                BaseResponse<JsonElement> baseResponse  = new BaseResponse<>();
                if (cgsWebViewBridgeDataStorageProtocol != null){
                    try {
                        // A failure here sends the delete-data error without a description.
                        cgsWebViewBridgeDataStorageProtocol.removeKeyValuePairs(activity,data);
                        baseResponse.success = "1";
                    } catch (Exception e) {
                        e.printStackTrace();
                        baseResponse.success = "0";
                        baseResponse.error = CGSWebError.CGSWBErrorDeleteDataFailed;
                    }
                } else {
                    baseResponse.error = CGSWebError.CGSWBErrorNativeMethodNotImplemented;
                }
                function.onCallBack(gson.toJson(baseResponse));
            }
        });

        /**
         * 网络请求
         */
        mWebView.registerHandler("network_request", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                CGSWebViewLogUtil.logD(TAG, "network_request data："+data);

                BaseResponse<JsonElement> baseResponse  = new BaseResponse<>();
                if (cgsWebViewBridgeNetworkProtocol!=null){
                    // The reply is sent from the protocol callback, so it may arrive after this
                    // handler has returned; this baseResponse belongs to this one call.
                    cgsWebViewBridgeNetworkProtocol.requestWithParamString(data, new CGSWVJBResponseCallback() {
                        @Override
                        public void success(JsonElement data) {
                            baseResponse.success = "1";
                            baseResponse.result = data;
                            function.onCallBack(gson.toJson(baseResponse));
                        }

                        @Override
                        public void fail(String msg) {
                            baseResponse.error = CGSWebError.CGSWBErrorNetWorkFailed;
                            baseResponse.error.setDesc(msg);
                            function.onCallBack(gson.toJson(baseResponse));
                        }
                    });

                } else {
                    baseResponse.error = CGSWebError.CGSWBErrorNativeMethodNotImplemented;
                    function.onCallBack(gson.toJson(baseResponse));
                }

            }
        });

        /**
         * 下载文件
         */
        mWebView.registerHandler("network_downloadFile", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                CGSWebViewLogUtil.logD(TAG, "network_downloadFile data："+data);
                BaseResponse<JsonElement> baseResponse  = new BaseResponse<>();
                if (cgsWebViewBridgeNetworkProtocol!=null){
                    // Same asynchronous pattern as network_request, with success set explicitly in
                    // both outcomes.
                    cgsWebViewBridgeNetworkProtocol.downloadFileWithParamString(data, new CGSWVJBResponseCallback() {
                        @Override
                        public void success(JsonElement data) {
                            baseResponse.result = data;
                            baseResponse.success = "1";
                            function.onCallBack(gson.toJson(baseResponse));
                        }

                        @Override
                        public void fail(String msg) {
                            baseResponse.success = "0";
                            baseResponse.error = CGSWebError.CGSWBErrorNetWorkFailed;
                            baseResponse.error.setDesc(msg);
                            function.onCallBack(gson.toJson(baseResponse));
                        }
                    });
                } else {
                    baseResponse.success = "0";
                    baseResponse.error = CGSWebError.CGSWBErrorNativeMethodNotImplemented;
                    function.onCallBack(gson.toJson(baseResponse));
                }
            }
        });

        /**
         * 下载图片到本地相册
         */
        mWebView.registerHandler("network_downloadImageToAlbum", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                CGSWebViewLogUtil.logD(TAG, "network_downloadImageToAlbum data："+data);
                BaseResponse<JsonElement> baseResponse  = new BaseResponse<>();
                if (cgsWebViewBridgeNetworkProtocol!=null){
                    // Same asynchronous pattern; the network error code is used for any failure
                    // the protocol reports, with its message as the description.
                    cgsWebViewBridgeNetworkProtocol.downloadImageToAlbumWithParamString(data, new CGSWVJBResponseCallback() {
                        @Override
                        public void success(JsonElement data) {
                            baseResponse.result = data;
                            baseResponse.success = "1";
                            function.onCallBack(gson.toJson(baseResponse));
                        }

                        @Override
                        public void fail(String msg) {
                            baseResponse.success = "0";
                            baseResponse.error = CGSWebError.CGSWBErrorNetWorkFailed;
                            baseResponse.error.setDesc(msg);
                            function.onCallBack(gson.toJson(baseResponse));
                        }
                    });

                } else {
                    baseResponse.success = "0";
                    baseResponse.error = CGSWebError.CGSWBErrorNativeMethodNotImplemented;
                    function.onCallBack(gson.toJson(baseResponse));
                }
            }
        });

        /**
         * 上传文件
         */
        mWebView.registerHandler("network_uploadFile", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                CGSWebViewLogUtil.logD(TAG, "network_uploadFile data："+data);
                BaseResponse<JsonElement> baseResponse  = new BaseResponse<>();
                if (cgsWebViewBridgeNetworkProtocol!=null){
                    // Same asynchronous pattern; the message passed to fail becomes the error
                    // description.
                    cgsWebViewBridgeNetworkProtocol.uploadFileWithParamString(data, new CGSWVJBResponseCallback() {
                        @Override
                        public void success(JsonElement data) {
                            baseResponse.result = data;
                            baseResponse.success = "1";
                            function.onCallBack(gson.toJson(baseResponse));
                        }

                        @Override
                        public void fail(String msg) {
                            baseResponse.error = CGSWebError.CGSWBErrorNetWorkFailed;
                            baseResponse.error.setDesc(msg);
                            function.onCallBack(gson.toJson(baseResponse));
                        }
                    });
                } else {
                    baseResponse.error = CGSWebError.CGSWBErrorNativeMethodNotImplemented;
                    function.onCallBack(gson.toJson(baseResponse));
                }
            }
        });

        /**
         * 获取H5文件存储根目录、下载目录和缓存目录
         */
        mWebView.registerHandler("file_getRootPath", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                CGSWebViewLogUtil.logD(TAG, "file_getRootPath data："+data);
                BaseResponse<JsonElement> baseResponse  = new BaseResponse<>();
                if (cgsWebViewBridgeFileOperationProtocol!=null){
                    // When a file protocol is set it supplies the paths; otherwise getRootPath
                    // builds them from activity and the static module name.
                    cgsWebViewBridgeFileOperationProtocol.getWebViewStorageRootPathWithResponseCallback(new CGSWVJBResponseCallback() {
                        @Override
                        public void success(JsonElement data) {
                            baseResponse.success = "1";
                            baseResponse.result = data;
                            function.onCallBack(gson.toJson(baseResponse));
                        }

                        @Override
                        public void fail(String msg) {
                            baseResponse.error = CGSWebError.CGSWBErrorSelectAlbumImageFailed;
                            baseResponse.error.setDesc(msg);
                            function.onCallBack(gson.toJson(baseResponse));
                        }
                    });
                } else {
                    // Uses activity, so before setActivity or addActivity the result is null while
                    // success is still 1.
                    JsonObject rootPathMap = getRootPath(activity,functionalModule);
                    baseResponse.result = rootPathMap;
                    baseResponse.success = "1";
                    function.onCallBack(gson.toJson(baseResponse));
                }

            }
        });

        /**
         * 从相册获取图片
         */
        mWebView.registerHandler("file_getPhotoFromAlbum", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                CGSWebViewLogUtil.logD(TAG, "file_getPhotoFromAlbum data："+data);
                BaseResponse<JsonElement> baseResponse  = new BaseResponse<>();
                if (cgsWebViewBridgeFileOperationProtocol!=null){
                    // With a protocol the pick is delegated; otherwise the reply waits for
                    // onActivityResult with PICK_IMAGE_CODE.
                    cgsWebViewBridgeFileOperationProtocol.getImageFromAlbumWithResponseCallback(new CGSWVJBResponseCallback() {
                        @Override
                        public void success(JsonElement data) {
                            baseResponse.success = "1";
                            baseResponse.result = data;
                            function.onCallBack(gson.toJson(baseResponse));
                        }

                        @Override
                        public void fail(String msg) {
                            baseResponse.error = CGSWebError.CGSWBErrorSelectAlbumImageFailed;
                            baseResponse.error.setDesc(msg);
                            function.onCallBack(gson.toJson(baseResponse));
                        }
                    });
                } else {
                    // Assigned before openPickImages, so the callback exists before any result can
                    // arrive.
                    getPhotoFromAlbumCallback = new CGSWVJBResponseCallback() {
                        @Override
                        public void success(JsonElement data) {
                            baseResponse.success = "1";
                            baseResponse.result = data;
                            function.onCallBack(gson.toJson(baseResponse));
                        }

                        @Override
                        public void fail(String msg) {
                            baseResponse.error = CGSWebError.CGSWBErrorSelectAlbumImageFailed;
                            baseResponse.error.setDesc(msg);
                            function.onCallBack(gson.toJson(baseResponse));
                        }
                    };

                    openPickImages();
                }
            }
        });

        /**
         *  文件选择
         */
        mWebView.registerHandler("file_chooseFile", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                CGSWebViewLogUtil.logD(TAG, "file_getFileFromFileApp data："+data);
                BaseResponse<JsonElement> baseResponse  = new BaseResponse<>();
                if (cgsWebViewBridgeFileOperationProtocol!=null){
                    // With a protocol its callback replies; otherwise the fallback forwards the
                    // CGSWebError chosen in onActivityResult (cancel, over-size or general
                    // failure) unchanged.
                    cgsWebViewBridgeFileOperationProtocol.getFileFromAppWithResponseCallback(new CGSWVJBResponseCallback() {
                        @Override
                        public void success(JsonElement data) {
                            baseResponse.success = "1";
                            baseResponse.result = data;
                            function.onCallBack(gson.toJson(baseResponse));
                        }

                        @Override
                        public void fail(String msg) {
                            baseResponse.error = CGSWebError.CGSWBErrorChooseFileFailed;
                            baseResponse.error.setDesc(msg);
                            function.onCallBack(gson.toJson(baseResponse));
                        }
                    });
                } else {
                    selectFileCallback = new CGSWebViewCallback() {
                        @Override
                        public void success(JsonElement data) {
                            baseResponse.success = "1";
                            baseResponse.result = data;
                            function.onCallBack(gson.toJson(baseResponse));
                        }

                        @Override
                        public void fail(CGSWebError error) {
                            baseResponse.error = error;
                            function.onCallBack(gson.toJson(baseResponse));
                        }
                    };

                    // Starts the document picker; the reply comes from onActivityResult with
                    // SELECT_FILE.
                    selectFile();
                }

            }
        });

        /**
         * 保存图片到相册
         */
        mWebView.registerHandler("file_savePhotoToAlbum", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                CGSWebViewLogUtil.logD(TAG, "file_savePhotoToAlbum data："+data);

                BaseResponse<JsonElement> baseResponse  = new BaseResponse<>();
                if (cgsWebViewBridgeFileOperationProtocol!=null){
                    // With a protocol the reply reports success at once, whatever the protocol's
                    // own outcome is.
                    cgsWebViewBridgeFileOperationProtocol.savePhotoToAlbumWithParamString(data);
                    baseResponse.success = "1";
                } else {
                    try {
                        JsonObject jsonObject = CGSWebJsonUtils.parserJsonObject(data);
                        // A missing filePath key makes get return null and the next call throw,
                        // which ends in the catch as a save-image error.
                        String filePath = jsonObject.get("filePath").getAsString();
                        // The last path segment becomes the file name, so /a/b/pic.png gives
                        // pic.png.
                        String[] pathSegments = filePath.split(File.separator);
                        String fileName = pathSegments[pathSegments.length - 1];
                        // The gallery folder is Pictures under external storage, followed by the
                        // module name, for example .../Pictures/pay.
                        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/" + functionalModule;
                        CGSWebFileUtils.saveImgToGallery(activity,filePath,dir,fileName);
                        baseResponse.success = "1";
                    } catch (Exception  e) {
                        baseResponse.error = CGSWebError.CGSWBErrorSaveImageToAlbumFailed;
                        baseResponse.error.setDesc(e.getMessage());
                        baseResponse.success = "0";
                        e.printStackTrace();
                    }
                }
                function.onCallBack(gson.toJson(baseResponse));
            }
        });

        /**
         * 删除临时文件夹文件
         */
         mWebView.registerHandler("file_removeDirectory", new BridgeHandler() {
             @Override
             public void handler(String data, CallBackFunction function) {
                 CGSWebViewLogUtil.logD(TAG, "file_removeDirectory data："+data);

                 BaseResponse<JsonObject> baseResponse  = new BaseResponse<>();
                if (cgsWebViewBridgeFileOperationProtocol!=null){
                    cgsWebViewBridgeFileOperationProtocol.removeDirectoryWithParamString(data);
                    baseResponse.success = "1";
                } else {
                    try {
                        // The fallback deletes only inside two allowed roots, files/WebStorage and
                        // the picked-file folder; any other path raises an IOException, which
                        // becomes a delete-file error with its message.
                        JsonObject jsonObject = CGSWebJsonUtils.parserJsonObject(data);
                        String  filePath = jsonObject.get("filePath").getAsString();
                        File file = new File(filePath);
                        // The view's own context is used rather than activity, so this fallback
                        // also works before setActivity.
                        Context context = getContext();
                        File webStorageDir = new File(context.getFilesDir(), "WebStorage");
                        File webViewDir = new File(getFilePath(context));
                        // Both checks compare canonical paths, so a path that climbs out with ..
                        // or through a symbolic link is refused; a root itself passes, so the
                        // whole WebStorage folder may be removed.
                        if (!isInsideDir(file, webStorageDir) && !isInsideDir(file, webViewDir)) {
                            throw new IOException("filePath is outside the web storage directory");
                        }
                        CGSWebFileUtils.deleteDirWithFile(file);
                        baseResponse.success = "1";
                    } catch (Exception  e) {
                        e.printStackTrace();
                        baseResponse.error = CGSWebError.CGSWBErrorDeleteFileFailed;
                        baseResponse.error.setDesc(e.getMessage());
                        baseResponse.success = "0";
                    }
                }
                function.onCallBack(gson.toJson(baseResponse));
            }
        });
    }

    /**
     * Canonical forms resolve ., .. and symbolic links before the comparison. The appended
     * separator stops prefix matches: with base /d/files/WebStorage, /d/files/WebStorage/x passes,
     * /d/files/WebStorage2/x fails, and /d/files/WebStorage/../secret becomes /d/files/secret and
     * fails. getCanonicalPath may throw IOException, which callers treat as failure.
     */
    private static boolean isInsideDir(File file, File baseDir) throws IOException {
        String base = baseDir.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * APP 切换前后台的回调
     */
    public void appBackgroundChange(boolean isForeground){
        // The flag is inverted relative to the parameter: foreground sends backGround "0" and
        // background sends "1". Nothing in this class calls this method, so the host has to call
        // it on its own lifecycle changes.
        JsonObject object = new JsonObject();
        object.addProperty("backGround",isForeground ? "0" : "1");
        CGSWebViewLogUtil.logD(TAG, "isForeground："+isForeground);

        callHandler("webview_appBackgroundChange", object.toString(), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
            }
        });
    }

    @Override
    public void destroy() {
        // After the WebView is destroyed, the rotation listener is disabled and the keyboard
        // listener detached, so neither keeps reacting to events.
        super.destroy();
        if (screenOrientationListener!=null){
            screenOrientationListener.disable();
        }
        // Both values come from setActivity; after only addActivity there is no keyboard listener
        // to remove.
        if (activity!=null && mKeyLayoutListener != null){
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mKeyLayoutListener);
        }
    }
}
