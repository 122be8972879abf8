/*
 * Streams the body of a GET request into a local file on OkHttp's background thread, and reports
 * progress per chunk, then success or failure, through DownloadCallback. The method only enqueues
 * the call on the client shared through OkHttpManager, and then returns at once. When fileMD5Url
 * is non-empty, success also requires it to equal the digest that MD5Utils computes from the
 * finished file.
 */
package com.caltanix.sdk.utils.external.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {
    public static void download(String downloadUrl, String savePath, final String fileMD5Url, DownloadCallback callback) {
        OkHttpClient client = OkHttpManager.getInstance().getClient();

        final DownloadCallback finalCallback = callback;
        final File file = new File(savePath);
        final Request request = new Request.Builder().url(downloadUrl).build();

        client.newCall(request).enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                finalCallback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    // Non-2xx codes become an IOException, so the catch below reports them through
                    // onFailure.
                    if (!response.isSuccessful()) {
                        throw new IOException("下载失败 code=" + response.code());
                    }
                    // OkHttp gives -1 when the server sends no length, so onProgress may see a
                    // total of -1.
                    final long len = response.body().contentLength();
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    int lenthAlreadyWrite = 0;
                    byte[] buf = new byte[2048];
                    // For example, a 5000-byte body read in full 2048-byte chunks reports sums of
                    // 2048, 4096 and 5000.
                    while ((lenthAlreadyWrite = is.read(buf)) != -1) {
                        fos.write(buf, 0, lenthAlreadyWrite);
                        sum = sum + lenthAlreadyWrite;
                        finalCallback.onProgress(len, sum);
                    }

                    fos.flush();

                    // 写成功了，单独处理MD5
                    if (fileMD5Url != null && !fileMD5Url.isEmpty()) {
                        // String equals is case-sensitive, so the expected digest must use the
                        // same letter case as the string MD5Utils returns.
                        if (fileMD5Url.equals(MD5Utils.getFileMD5(file))) {
                            finalCallback.onSuccess(file);
                        } else {
                            finalCallback.onFailure(new MD5Exception("Failed to verify MD5"));
                        }
                    } else {
                        finalCallback.onSuccess(file);
                    }
                } catch (Exception e) {
                    // Exceptions thrown by onProgress or onSuccess land here too, and are then
                    // reported through onFailure.
                    finalCallback.onFailure(e);
                } finally {
                    try {
                        if (is != null) is.close();
                        if (fos != null) fos.close();
                    } catch (IOException e2) {
                        ;
                    }
                }
            }
        });
    }

    public interface DownloadCallback {
        void onSuccess(File result);

        void onProgress(long total, long sum);

        void onFailure(Exception e);
    }
}
