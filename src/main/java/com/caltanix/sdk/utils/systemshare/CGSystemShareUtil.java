/*
 * Validates a share request and passes image files to SystemUtil.systemShare, reporting the
 * outcome to an optional delegate. The request needs non-empty content and a share type. For the
 * Image type, the content is a file path whose file must exist and have a known image extension.
 */
package com.caltanix.sdk.utils.systemshare;

import android.content.Context;
import android.text.TextUtils;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.SystemUtil;

import java.io.File;

public class CGSystemShareUtil {

    private final static String TAG = "CGSystemShareUtil";


    public static void systemShare(Context context,
                                     CGSystemShareBean bean, CGSystemShareDelegate delegate) {

        LogUtil.terminal(LogUtil.LogType.d, null, TAG ," call share");

        // A null delegate is allowed, and in that case a failed request just returns without any
        // report.
        if (bean == null || TextUtils.isEmpty(bean.content) || bean.shareType == null) {
            if (delegate != null) {
                delegate.onShareResult(CGError.CGParamsMissing);
            }
            return;
        }
        if (CGSystemShareBean.CGSystemShareType.Image.equals(bean.shareType)) {
            File shareImageFile = new File(bean.content);
            if (!isImageFile(shareImageFile)) {
                if (delegate != null) {
                    delegate.onShareResult(CGError.FileIsNotImage);
                }
                return;
            }

            // A null error, meaning success, is reported as soon as SystemUtil.systemShare
            // returns.
            SystemUtil.systemShare(context, shareImageFile, bean.shareType.type);

            if (delegate != null) {
                delegate.onShareResult(null);
            }
        }
    }


    /**
     * Check the file is image.
     */
    public static boolean isImageFile(File file) {
        boolean isFile = false;
        if (file != null && file.isFile()) {
            String fileName = file.getName();
            fileName = fileName.toLowerCase();
            // The extension test ignores case, so "Photo.JPG" passes, but the file's bytes are
            // never inspected. A directory or a missing path already fails at isFile().
            if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")
                    || fileName.endsWith(".png") || fileName.endsWith(".gif") || fileName.endsWith(".bmp")
                    || fileName.endsWith(".webp")) {
                isFile = true;
            }
        }
        return isFile;
    }


    public interface CGSystemShareDelegate {

        void onShareResult(CGError error);
    }


}
