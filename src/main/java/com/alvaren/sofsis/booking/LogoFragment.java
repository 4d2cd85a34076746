/*
 * Lets a shop pick a picture, shows a resized copy, saves it as a JPEG file and uploads that file
 * with the shop's name and phone. Control passes from the choose button to the system picker and
 * back through onActivityResult, which sets logoFilePath. The upload button requires that path and
 * then starts a multipart request. Upload events arrive through UploadProgressListener's callbacks
 * on this fragment, which drive the progress dialog. The listener is registered in onResume and
 * unregistered in onPause, so it is active only while the fragment is resumed.
 */
package com.alvaren.sofsis.booking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.UploadNotificationConfig;

/**
 * The "LOGO" tab of Shop_Enter_Details: the shop picks its picture and uploads it, the way
 * Shop_Add_Bank_Details uploads the passbook image.
 */
public class LogoFragment extends android.support.v4.app.Fragment implements
        UploadProgressListener.UploadCallback {

    Context context;
    ImageView logoImageView;
    Button chooseButton,uploadButton;
    /**
     * Read from Shop_Login_Details when the view is created. Missing entries become empty strings,
     * which are then sent as is.
     */
    String shopName,shopPhone;
    /**
     * Stays null until a picked image has been written to disk. It is the gate the upload button
     * checks.
     */
    String logoFilePath;
    ProgressDialog uploadProgressDialog;
    /**
     * The same value is used to start the picker and to recognise its result in onActivityResult.
     */
    private int pickImageRequestCode = 1;
    private AlphaAnimation clickAnimation = new AlphaAnimation(1.0f, 0.8f);

    /**
     * One listener per fragment. uploadLogo sets its callback and id, and the lifecycle methods
     * register and unregister it.
     */
    private final UploadProgressListener uploadManager = new UploadProgressListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
        View rootView = inflater.inflate(R.layout.fragment_logo, container, false);
        logoImageView = (ImageView) rootView.findViewById(R.id.logo_image);
        chooseButton = (Button) rootView.findViewById(R.id.btn_choose_logo);
        uploadButton = (Button) rootView.findViewById(R.id.btn_upload_logo);
        SharedPreferences sharedPreferences = context.getSharedPreferences("Shop_Login_Details", Context.MODE_PRIVATE);
        shopName = sharedPreferences.getString("SName", "");
        shopPhone = sharedPreferences.getString("SPhone", "");

        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Results come back to this fragment's onActivityResult because the fragment's own
                // startActivityForResult is used.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), pickImageRequestCode);
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                // Without a saved file there is nothing to attach, so the user is told to pick an
                // image first.
                if (logoFilePath == null) {
                    Toast.makeText(context, "Choose an Image to Continue", Toast.LENGTH_SHORT).show();
                } else {
                    uploadLogo();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks, other request codes and results without a URI are all ignored, leaving
        // any earlier choice in place.
        if (requestCode == pickImageRequestCode && resultCode == Activity.RESULT_OK &&
                data != null && data.getData() != null) {
            try {
                Bitmap selectedBitmap = MediaStore.Images.Media.getBitmap(
                        context.getContentResolver(), data.getData());
                // Stretches to exactly 600 by 500 without keeping the aspect ratio and without
                // filtering. A 1200x800 image is halved in width and scaled to 0.625 of its
                // height.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(selectedBitmap, 600, 500, false);
                logoImageView.setImageBitmap(scaledBitmap);
                // The scaled bitmap, not the original, is what gets written and uploaded.
                saveBitmapToLogoFile(scaledBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // The picked image is uploaded from a JPEG copy in the app's files.
    private void saveBitmapToLogoFile(Bitmap bitmap) {
        File logoDir = new File(context.getFilesDir(), "logo_images");
        // The mkdirs result is not checked. An existing directory is fine, and a failure surfaces
        // later when the file is opened.
        logoDir.mkdirs();
        // A fixed name, so each new pick overwrites the previous file.
        File file = new File(logoDir, "Logo.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            // Set only after the write completes. If an exception interrupts it, the path from the
            // previous pick, or null, remains.
            logoFilePath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadLogo() {
        try {
            // A fresh random id per upload. The listener and the request get the same id.
            final String uploadId = UUID.randomUUID().toString();
            uploadManager.setCallback(this);
            uploadManager.setUploadId(uploadId);

            // Sends the file under the form field "image" plus shop_name and shop_phone, retrying
            // up to 2 times. The target URL may be null if ApiEndpoints could not produce it.
            new MultipartUploadRequest(context, uploadId, ApiEndpoints.getSaveDetailsUrl())
                    .addFileToUpload(logoFilePath, "image")
                    .addParameter("shop_name", shopName)
                    .addParameter("shop_phone", shopPhone)
                    .setNotificationConfig(new UploadNotificationConfig())
                    .setMaxRetries(2)
                    .startUpload();

            // The dialog is created only after startUpload returns. onProgress, onError and
            // onCompleted all use this field.
            uploadProgressDialog = new ProgressDialog(context);
            uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            uploadProgressDialog.setMessage("Uploading photo, please wait.");
            // Max 100, so the values passed to onProgress are treated as percentages.
            uploadProgressDialog.setMax(100);
            uploadProgressDialog.setTitle("E-Salon");
            uploadProgressDialog.setIcon(R.mipmap.ic_launcher_icon);
            // Cancelling the dialog only closes it; nothing here stops the upload.
            uploadProgressDialog.setCancelable(true);
            uploadProgressDialog.show();
        } catch (Exception exception) {
            // Any exception while building or starting the request is shown as a toast, and no
            // dialog appears.
            Toast.makeText(context, exception.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onProgress(int progress) {
        uploadProgressDialog.setProgress(progress);
    }

    @Override
    public void onError(Exception exception) {
        uploadProgressDialog.dismiss();
        Toast.makeText(context, "Upload failed ! ", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCompleted(int serverResponseCode, byte[] serverResponseBody) {
        // Runs for every completed upload, whatever serverResponseCode or body the server
        // returned.
        uploadProgressDialog.dismiss();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Success !");
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher_icon);
        alertDialogBuilder.setMessage("Shop Image Uploaded Successfully.");
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.create().show();
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onBytesUploaded(long uploadedBytes, long totalBytes) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the calls paired across every resume
        // and pause.
        uploadManager.register(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        uploadManager.unregister(context);
    }
}
