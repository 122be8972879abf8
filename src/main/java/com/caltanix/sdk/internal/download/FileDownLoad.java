/*
 * Downloads one file from url into savePath under the name appName plus ".zip", reporting only the
 * saved path or a bare failure. start creates the folder and then leaves the transfer to
 * FileDownloader, whose callbacks are turned into the two Callback methods.
 */
package com.caltanix.sdk.internal.download;

import com.caltanix.sdk.utils.external.network.FileDownloader;

import java.io.File;

/** Downloads a web app's bundle into savePath as "<appName>.zip" (through FileDownloader). */
public class FileDownLoad {
    private final String url;
    private final String savePath;
    private final String appName;
    private final Callback callback;

    public interface Callback {
        void success(String filePath);

        void fail();
    }

    public FileDownLoad(String url, String savePath, String appName, Callback callback) {
        this.url = url;
        this.savePath = savePath;
        this.appName = appName;
        this.callback = callback;
    }

    public void start() {
        // Creates savePath and any missing parent folders so the file can be written. If the
        // folder already exists, mkdirs simply returns false.
        new File(savePath).mkdirs();
        // For example, savePath "apps" with appName "shop" writes to "apps/shop.zip".
        FileDownloader.download(url, new File(savePath, appName + ".zip").getPath(), null, new FileDownloader.DownloadCallback() {
            @Override
            public void onSuccess(File result) {
                callback.success(result.getPath());
            }

            @Override
            public void onProgress(long total, long sum) {
            }

            @Override
            public void onFailure(Exception e) {
                // The exception is not passed on: Callback.fail carries no cause.
                callback.fail();
            }
        });
    }
}
