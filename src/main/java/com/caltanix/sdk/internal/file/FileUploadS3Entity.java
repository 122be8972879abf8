/*
 * Uploads a local file's raw bytes as the body of a Volley request and hands the reply to the
 * listener as a plain string. The file is read from disk only when Volley asks for the body, so
 * the path must still be readable at send time. The fixed Content-Type header built in the
 * constructor is what getHeaders returns.
 */
package com.caltanix.sdk.internal.file;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class FileUploadS3Entity extends Request<String> {
    private final Response.Listener<String> listener;
    private final Map<String, String> headers;
    private final String filePath;
    private static final String BOUNDARY = "__FILE_UPLOAD_ENTITY__";

    public FileUploadS3Entity(int method, String url, String filePath, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.filePath = filePath;
        this.listener = listener;
        this.headers = new HashMap<>();
        headers.put("Content-Type", "application/octet-stream; boundary=" + BOUNDARY);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        // Returning null means no form parameters are encoded; the body comes only from getBody.
        return null;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset still produces a success, which reaches the listener as a
            // null string.
            parsed = null;
        }

        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // The listener must be non-null, since it is called without a check.
        listener.onResponse(response);
    }

    @Override
    public byte[] getBody() {
        File file = new File(filePath);
        return fileToByteArray(file);
    }

    private byte[] fileToByteArray(File file) {
        FileInputStream fis = null;
        try {
            // The whole file goes into one array sized by its length in bytes, so it is held fully
            // in memory; if opening or reading fails, the stream is closed in finally and the
            // method returns null.
            byte[] content = new byte[(int) file.length()];
            fis = new FileInputStream(file);
            fis.read(content);
            return content;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
