/*
 * Listens for the upload status broadcasts sent through LocalBroadcastManager and forwards those
 * of a single upload to an UploadCallback. Callers set the upload id and callback, call register
 * with a context, and later call unregister. onReceive drops every broadcast whose id differs,
 * then maps in-progress, completed and error statuses to the matching callback methods.
 */
package com.alvaren.sofsis.booking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import net.gotev.uploadservice.MultipartUploadRequest;

/**
 * Receives the upload status broadcasts of MultipartUploadRequest and passes on those of one
 * upload id to the callback.
 */
public class UploadProgressListener extends BroadcastReceiver {

    /**
     * onReceive calls this without a null check, so set it before register if a matching broadcast
     * can arrive.
     */
    private UploadCallback callback;
    /**
     * While this is null, every broadcast is ignored.
     */
    private String uploadId;

    public interface UploadCallback {
        void onProgress(int progress);

        void onError(Exception exception);

        void onCompleted(int serverResponseCode, byte[] serverResponseBody);

        void onCancelled();

        void onBytesUploaded(long uploadedBytes, long totalBytes);
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public void register(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(this,
                new IntentFilter(MultipartUploadRequest.ACTION_UPLOAD_STATUS));
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Also drops broadcasts that carry no upload id, since equals returns false for null.
        if (uploadId == null || !uploadId.equals(intent.getStringExtra(MultipartUploadRequest.EXTRA_UPLOAD_ID))) {
            return;
        }
        // A missing status reads as 0. Statuses other than the three handled below produce no
        // callback.
        int status = intent.getIntExtra(MultipartUploadRequest.EXTRA_STATUS, 0);
        if (status == MultipartUploadRequest.STATUS_IN_PROGRESS) {
            // Each progress broadcast triggers two callbacks: the percent, then the byte counts.
            // Each value is 0 when its extra is missing.
            callback.onProgress(intent.getIntExtra(MultipartUploadRequest.EXTRA_PROGRESS, 0));
            callback.onBytesUploaded(intent.getLongExtra(MultipartUploadRequest.EXTRA_UPLOADED_BYTES, 0),
                    intent.getLongExtra(MultipartUploadRequest.EXTRA_TOTAL_BYTES, 0));
        } else if (status == MultipartUploadRequest.STATUS_COMPLETED) {
            callback.onCompleted(intent.getIntExtra(MultipartUploadRequest.EXTRA_RESPONSE_CODE, 0),
                    intent.getByteArrayExtra(MultipartUploadRequest.EXTRA_RESPONSE_BODY));
        } else if (status == MultipartUploadRequest.STATUS_ERROR) {
            callback.onError(new Exception(intent.getStringExtra(MultipartUploadRequest.EXTRA_ERROR_MESSAGE)));
        }
    }
}
