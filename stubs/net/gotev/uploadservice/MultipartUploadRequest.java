// Stand-in for net.gotev.uploadservice.MultipartUploadRequest (the upload library is served by no
// registry). Written from the app's call site (Shop_Add_Bank_Details.uploadPassbookImage); it is not
// the library's code. It does a real multipart/form-data POST with HttpURLConnection on a background
// thread and reports through LocalBroadcastManager broadcasts described below.
package net.gotev.uploadservice;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Upload status broadcasts, sent with {@code LocalBroadcastManager.getInstance(context).sendBroadcast}
 * (so they arrive on the main thread):
 * <ul>
 * <li>action {@link #ACTION_UPLOAD_STATUS}</li>
 * <li>{@link #EXTRA_UPLOAD_ID} String: the id given to the constructor</li>
 * <li>{@link #EXTRA_STATUS} int: {@link #STATUS_IN_PROGRESS}, {@link #STATUS_COMPLETED} or {@link #STATUS_ERROR}</li>
 * <li>in progress: {@link #EXTRA_PROGRESS} int 0..100, {@link #EXTRA_UPLOADED_BYTES} long, {@link #EXTRA_TOTAL_BYTES} long</li>
 * <li>completed (server answered 2xx/3xx): {@link #EXTRA_RESPONSE_CODE} int, {@link #EXTRA_RESPONSE_BODY} byte[]</li>
 * <li>error: {@link #EXTRA_ERROR_MESSAGE} String; when the server answered with another code,
 *     also {@link #EXTRA_RESPONSE_CODE} and {@link #EXTRA_RESPONSE_BODY}</li>
 * </ul>
 * A failed connection or read (IOException) is retried up to the number set with setMaxRetries;
 * an answer of the server is not retried. This stand-in has no cancel call, so it sends no
 * "cancelled" status.
 */
public class MultipartUploadRequest {

    public static final String ACTION_UPLOAD_STATUS = "net.gotev.uploadservice.UPLOAD_STATUS";
    public static final String EXTRA_UPLOAD_ID = "uploadId";
    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_PROGRESS = "progress";
    public static final String EXTRA_UPLOADED_BYTES = "uploadedBytes";
    public static final String EXTRA_TOTAL_BYTES = "totalBytes";
    public static final String EXTRA_RESPONSE_CODE = "responseCode";
    public static final String EXTRA_RESPONSE_BODY = "responseBody";
    public static final String EXTRA_ERROR_MESSAGE = "errorMessage";

    public static final int STATUS_IN_PROGRESS = 1;
    public static final int STATUS_COMPLETED = 2;
    public static final int STATUS_ERROR = 3;

    private static final String LINE_END = "\r\n";

    private final Context context;
    private final String uploadId;
    private final String serverUrl;
    private final List<String[]> files = new ArrayList<>();
    private final List<String[]> parameters = new ArrayList<>();
    /**
     * Stored but never read in this stub, whereas the library builds its upload notification from
     * this config.
     */
    private UploadNotificationConfig notificationConfig;
    private int maxRetries = 0;

    public MultipartUploadRequest(Context context, String uploadId, String serverUrl)
            throws MalformedURLException {
        new URL(serverUrl);
        this.context = context.getApplicationContext();
        this.uploadId = uploadId;
        this.serverUrl = serverUrl;
    }

    public MultipartUploadRequest addFileToUpload(String path, String parameterName)
            throws FileNotFoundException {
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException("Could not find file at path: " + path);
        }
        files.add(new String[]{parameterName, path});
        return this;
    }

    public MultipartUploadRequest addParameter(String paramName, String paramValue) {
        parameters.add(new String[]{paramName, paramValue});
        return this;
    }

    public MultipartUploadRequest setNotificationConfig(UploadNotificationConfig config) {
        this.notificationConfig = config;
        return this;
    }

    public MultipartUploadRequest setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    /**
     * This stub runs the upload on a plain new thread, while the library hands the request to its
     * UploadService, an Android background service. In both, the id passed to the constructor is
     * returned.
     */
    public String startUpload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        }, "upload-" + uploadId).start();
        return uploadId;
    }

    private void upload() {
        IOException lastError = null;
        for (int attempt = 0; attempt <= maxRetries; attempt++) {
            try {
                send();
                return;
            } catch (IOException e) {
                lastError = e;
                Log.e("MultipartUploadRequest", "upload attempt " + (attempt + 1) + " failed", e);
            }
        }
        Intent intent = statusIntent(STATUS_ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, String.valueOf(lastError.getMessage()));
        broadcast(intent);
    }

    private void send() throws IOException {
        String boundary = "-------UploadBoundary" + System.currentTimeMillis();
        byte[] boundaryLine = ("--" + boundary + LINE_END).getBytes("UTF-8");

        ByteArrayOutputStream head = new ByteArrayOutputStream();
        for (String[] parameter : parameters) {
            head.write(boundaryLine);
            head.write(("Content-Disposition: form-data; name=\"" + parameter[0] + "\"" + LINE_END
                    + LINE_END + (parameter[1] == null ? "" : parameter[1]) + LINE_END).getBytes("UTF-8"));
        }
        List<byte[]> fileHeaders = new ArrayList<>();
        long totalBytes = head.size();
        for (String[] filePart : files) {
            File file = new File(filePart[1]);
            String contentType = URLConnection.guessContentTypeFromName(file.getName());
            if (contentType == null) {
                contentType = "application/octet-stream";
            }
            ByteArrayOutputStream fileHeader = new ByteArrayOutputStream();
            fileHeader.write(boundaryLine);
            fileHeader.write(("Content-Disposition: form-data; name=\"" + filePart[0]
                    + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                    + "Content-Type: " + contentType + LINE_END + LINE_END).getBytes("UTF-8"));
            fileHeaders.add(fileHeader.toByteArray());
            totalBytes += fileHeader.size() + file.length() + LINE_END.length();
        }
        byte[] tail = ("--" + boundary + "--" + LINE_END).getBytes("UTF-8");
        totalBytes += tail.length;

        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setFixedLengthStreamingMode(totalBytes);

            long uploaded = 0;
            int lastProgress = -1;
            OutputStream out = connection.getOutputStream();
            out.write(head.toByteArray());
            uploaded += head.size();
            for (int i = 0; i < files.size(); i++) {
                out.write(fileHeaders.get(i));
                uploaded += fileHeaders.get(i).length;
                InputStream in = new FileInputStream(files.get(i)[1]);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        uploaded += read;
                        lastProgress = reportProgress(uploaded, totalBytes, lastProgress);
                    }
                } finally {
                    in.close();
                }
                out.write(LINE_END.getBytes("UTF-8"));
                uploaded += LINE_END.length();
            }
            out.write(tail);
            uploaded += tail.length;
            out.flush();
            out.close();
            reportProgress(uploaded, totalBytes, lastProgress);

            int responseCode = connection.getResponseCode();
            InputStream bodyStream = responseCode >= 400
                    ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (bodyStream != null) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = bodyStream.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                bodyStream.close();
            }

            Intent intent = statusIntent(responseCode < 400 ? STATUS_COMPLETED : STATUS_ERROR);
            intent.putExtra(EXTRA_RESPONSE_CODE, responseCode);
            intent.putExtra(EXTRA_RESPONSE_BODY, body.toByteArray());
            if (responseCode >= 400) {
                intent.putExtra(EXTRA_ERROR_MESSAGE, "Server responded with HTTP " + responseCode);
            }
            broadcast(intent);
        } finally {
            connection.disconnect();
        }
    }

    private int reportProgress(long uploaded, long totalBytes, int lastProgress) {
        int progress = totalBytes == 0 ? 100 : (int) (uploaded * 100 / totalBytes);
        if (progress != lastProgress) {
            Intent intent = statusIntent(STATUS_IN_PROGRESS);
            intent.putExtra(EXTRA_PROGRESS, progress);
            intent.putExtra(EXTRA_UPLOADED_BYTES, uploaded);
            intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
            broadcast(intent);
        }
        return progress;
    }

    private Intent statusIntent(int status) {
        Intent intent = new Intent(ACTION_UPLOAD_STATUS);
        intent.putExtra(EXTRA_UPLOAD_ID, uploadId);
        intent.putExtra(EXTRA_STATUS, status);
        return intent;
    }

    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
