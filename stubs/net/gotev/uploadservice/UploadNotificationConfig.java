// Stand-in for net.gotev.uploadservice.UploadNotificationConfig (the upload library is served by no
// registry). Written from the app's call site only; this stand-in shows no notification, it only
// lets MultipartUploadRequest.setNotificationConfig(...) be called.
package net.gotev.uploadservice;

/**
 * Holds no settings at all, unlike the library's notification config.
 */
public class UploadNotificationConfig {

    public UploadNotificationConfig() {
    }
}
