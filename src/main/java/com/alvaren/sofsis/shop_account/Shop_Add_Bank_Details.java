/*
 * Lets a shop owner view, enter and submit bank account details and upload a passbook photo, using
 * form-encoded POSTs and one multipart upload to a server. On create it reads the shop name and
 * phone from shared preferences, fetches any saved record, and fills the form and image when the
 * reply says Success. Saving checks the six fields in order and then posts them with a key.
 * Uploading first posts a record check and starts the upload only when the server answers "Record
 * Exist". The three network tasks share the progressDialog, serverResponse, status and resultArray
 * fields, and upload progress arrives through the UploadCallback methods only while the listener
 * is registered between onResume and onPause.
 */
package com.alvaren.sofsis.shop_account;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvaren.sofsis.booking.BookingStrings;
import com.alvaren.sofsis.booking.R;
import com.alvaren.sofsis.booking.ShopBankKeys;
import com.alvaren.sofsis.booking.StringKeys;
import com.alvaren.sofsis.booking.UploadProgressListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Random;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.UploadNotificationConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the upload callback target: uploadManager is given this instance before each upload and
 * is registered only while the activity is resumed.
 */
public class Shop_Add_Bank_Details extends AppCompatActivity implements
        UploadProgressListener.UploadCallback {

    /**
     * Content URI returned by the picker; it is used only as the source for decoding the bitmap.
     */
    private Uri selectedImageUri;
    /**
     * Full-size bitmap decoded from the picked image, before it is scaled.
     */
    private Bitmap selectedBitmap;
    /**
     * File URI of the scaled JPEG written to app storage; uploadPassbookImage reads it, so it is
     * null until an image has been picked and saved.
     */
    private Uri passbookUri;
    /**
     * Shared press feedback that fades the tapped button from full opacity to 0.8.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1.0f, 0.8f);
    /**
     * Reassigned by each network task's onPreExecute, so each response handler dismisses whichever
     * dialog was created last.
     */
    ProgressDialog progressDialog;
    /**
     * Horizontal 0 to 100 dialog, built in handleCheckResponse and driven by onProgress and
     * onCompleted.
     */
    ProgressDialog uploadProgressDialog;
    /**
     * Request code that onActivityResult matches to recognise the picker result.
     */
    private int pickImageRequestCode = 1;

    /**
     * Passes upload events to this activity; it needs setCallback and setUploadId before an
     * upload, and register and unregister around the visible lifetime.
     */
    private final UploadProgressListener uploadManager = new UploadProgressListener();

    /**
     * serverResponse holds the raw body from the latest task and status the last parsed Status;
     * the bank fields are filled either from the form or from the fetched record.
     */
    String serverResponse,status,shopName,shopPhone,bankName,branch,ifscCode,accountHolder,
            accountNo,accountType,imageUrl,apiKey;
    /**
     * Last parsed "result" array, overwritten by every response handler.
     */
    JSONArray resultArray = null;

    /**
     * Layouts that show per-field validation errors; the matching text inputs are declared on the
     * next line.
     */
    TextInputLayout accountHolderLayout,bankNameLayout,branchLayout,ifscLayout,accountNoLayout,
            accountTypeLayout;
    EditText accountHolderInput,bankNameInput,branchInput,ifscInput,accountNoInput,accountTypeInput;
    Button imageButton,saveButton,savePassbookButton;
    ImageView passbookImageView;
    TextView sendEditRequestView;

    /**
     * Maps a file to a MediaStore images URI. It looks for a row whose DATA column equals the
     * absolute path and builds the URI from that row's id. If no row matches and the file exists,
     * it inserts a row with that path and returns the inserted URI. It returns null when the file
     * is absent and has no row.
     */
    public static Uri getImageUriFromFile(Context context, File file) {
        Uri uri = null;
        String filePath = file.getAbsolutePath();

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath},
                null
        );

        if (cursor != null && cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            int id = cursor.getInt(idIndex);
            cursor.close();

            // For a row id of 57 this yields the images content URI with "/57" appended.
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
        } else {
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);

                uri = context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                );
            }
        }
        return uri;
    }

    /**
     * Writes the bitmap as a quality-90 JPEG into a passbook_images folder under the app's private
     * files directory and stores its file URI in passbookUri; a failure is only printed, and
     * passbookUri keeps its previous value.
     */
    private void saveBitmapToPassbookUri(Bitmap bitmap) {
        File myDir = new File(getFilesDir(), "passbook_images");
        // mkdirs returns false when the folder already exists and the result is ignored, so
        // repeated calls do no harm.
        myDir.mkdirs();
        Random generator = new Random();
        int n = 10000;
        // nextInt(10000) gives 0 to 9999, so a name such as Image-427.jpg; a number drawn again
        // overwrites the file written earlier with that name.
        n = generator.nextInt(n);
        String fname = "Image-"+ n +".jpg";
        File file = new File(myDir, fname);
        // Removes an older file with the same random name so the new image replaces it.
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            // A file-scheme URI, which uploadPassbookImage recognises and reads as a plain path.
            passbookUri = Uri.fromFile(file);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a system chooser for any image type; the choice comes back to onActivityResult under
     * pickImageRequestCode.
     */
    private void openImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), pickImageRequestCode);
    }
    /**
     * Loads the saved bank record for this shop in the background; the reply is stored in
     * serverResponse and handleFetchResponse parses it on the UI thread.
     */
    private void fetchBankDetails() {
        class BankDetailsFetchTask extends AsyncTask<String, Void, String> {
            /**
             * Set on the background thread when the request throws, and read in onFetchResult
             * after the task finishes.
             */
            Boolean hasError = false;
            /**
             * Posts shop_name and shop_phone as URL-encoded form data and returns the first line
             * of the reply; a name such as "A&B" is sent as A%26B, so the ampersand is not taken
             * as a field separator.
             */
            protected String postShopLookup(String... params) {
                try {
                    String shopNameVal = params[0];
                    String shopPhoneVal = params[1];

                    String data = URLEncoder.encode("shop_name", "UTF-8") + "=" +
                            URLEncoder.encode(shopNameVal, "UTF-8");
                    data += "&" + URLEncoder.encode("shop_phone", "UTF-8") + "=" +
                            URLEncoder.encode(shopPhoneVal, "UTF-8");

                    String link= StringKeys.bankDetailsUrl();
                    URL url = new URL(link);
                    URLConnection conn = url.openConnection();
                    System.out.println(data);
                    // Enabling output before getOutputStream makes the connection send the body as
                    // a POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    // Only the first line is read, so the reply is expected on one line; an empty
                    // reply gives an empty string.
                    String line = reader.readLine();
                    if(line != null) {
                        sb.append(line);
                    }
                    return sb.toString();
                } catch (Exception e) {
                    // On any failure the task returns text that starts with "Exception: " and
                    // marks hasError.
                    hasError=true;
                    return new String("Exception: " + e.getMessage());
                }

            }

            /**
             * Runs on the UI thread. On failure it dismisses the dialog and shows a toast, but
             * still passes the error text to handleFetchResponse; that text is not JSON, so the
             * handler ends in its catch branch.
             */
            protected void onFetchResult(String result) {
                if (hasError) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                serverResponse = result;
                handleFetchResponse();
            }

            @Override
            protected String doInBackground(String... strings) {
                // Runs off the UI thread; strings holds shopName and then shopPhone, as passed to
                // execute.
                return postShopLookup(strings);
            }

            @Override
            protected void onPostExecute(String s) {
                onFetchResult(s);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(Shop_Add_Bank_Details.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
        BankDetailsFetchTask taskFetchBankDetails = new BankDetailsFetchTask();
        // Order matters: index 0 is read as the name and index 1 as the phone.
        taskFetchBankDetails.execute(shopName,shopPhone);
    }

    /**
     * Sends the nine values collected by the save button to the add endpoint; handleSaveResponse
     * interprets the reply.
     */
    private void saveBankDetails() {
        class BankDetailsSaveTask extends AsyncTask<String, Void, String> {
            Boolean hasError = false;
            /**
             * Builds the form from the ShopBankKeys field names, with values in the positions
             * fixed by the execute call below; for example params[5] is the IFSC code and
             * params[8] the key.
             */
            protected String postSaveBankDetails(String... params) {
                try {
                    String shopNameVal = params[0];
                    String shopPhoneVal = params[1];
                    String accountHolderNameVal = params[2];
                    String accountNoVal = params[3];
                    String accountTypeVal = params[4];
                    String ifscCodeVal = params[5];
                    String bankNameVal = params[6];
                    String branchVal = params[7];
                    // This local shadows the activity field of the same name and receives the same
                    // value through params.
                    String apiKey = params[8];

                    String data = URLEncoder.encode(ShopBankKeys.shopNameKey(), "UTF-8") + "=" +
                            URLEncoder.encode(shopNameVal, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopBankKeys.shopPhoneKey(), "UTF-8") + "=" +
                            URLEncoder.encode(shopPhoneVal, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopBankKeys.accountHolderKey(), "UTF-8") + "=" +
                            URLEncoder.encode(accountHolderNameVal, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopBankKeys.accountNoKey(), "UTF-8") + "=" +
                            URLEncoder.encode(accountNoVal, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopBankKeys.accountTypeKey(), "UTF-8") + "=" +
                            URLEncoder.encode(accountTypeVal, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopBankKeys.ifscKey(), "UTF-8") + "=" +
                            URLEncoder.encode(ifscCodeVal, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopBankKeys.bankNameKey(), "UTF-8") + "=" +
                            URLEncoder.encode(bankNameVal, "UTF-8");
                    data += "&" + URLEncoder.encode(ShopBankKeys.branchKey(), "UTF-8") + "=" +
                            URLEncoder.encode(branchVal, "UTF-8");
                    // The key entry is appended last, after the eight record fields.
                    data += "&" + URLEncoder.encode(ShopBankKeys.key(), "UTF-8") + "=" +
                            URLEncoder.encode(apiKey, "UTF-8");

                    String link= StringKeys.addBankDetailsUrl();
                    URL url = new URL(link);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    // As in the fetch task, only the first line of the reply is kept.
                    String line = reader.readLine();
                    if(line != null) {
                        sb.append(line);
                    }
                    return sb.toString();

                } catch (Exception e) {
                    // The failure text is returned as the result, so onSaveResult receives a
                    // string in both cases.
                    hasError=true;
                    return new String("Exception: " + e.getMessage());
                }
            }

            /**
             * Same flow as the fetch result: on failure it shows a toast, then the reply goes to
             * handleSaveResponse whether or not an error occurred.
             */
            protected void onSaveResult(String result) {
                if (hasError) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                serverResponse = result;
                handleSaveResponse();
            }

            @Override
            protected String doInBackground(String... strings) {
                return postSaveBankDetails(strings);
            }

            @Override
            protected void onPostExecute(String s) {
                onSaveResult(s);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(Shop_Add_Bank_Details.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
        BankDetailsSaveTask taskSaveBankDetails = new BankDetailsSaveTask();
        // Argument order must match the params indices that postSaveBankDetails reads.
        taskSaveBankDetails.execute(shopName,shopPhone,accountHolder,accountNo,accountType,ifscCode
                ,bankName,branch,apiKey);
    }

    /**
     * Asks the server whether a bank record exists for this shop before any image upload;
     * handleCheckResponse decides whether to upload.
     */
    private void checkBankRecord() {

        class BankRecordCheckTask extends AsyncTask<String, Void, String> {
            Boolean hasError = false;
            /**
             * Same form body as the fetch request, sent to the record-check endpoint.
             */
            protected String postCheckRecord(String... params) {
                try {
                    String shopNameVal = params[0];
                    String shopPhoneVal = params[1];

                    String data = URLEncoder.encode("shop_name", "UTF-8") + "=" +
                            URLEncoder.encode(shopNameVal, "UTF-8");
                    data += "&" + URLEncoder.encode("shop_phone", "UTF-8") + "=" +
                            URLEncoder.encode(shopPhoneVal, "UTF-8");

                    String link= StringKeys.bankRecordCheckUrl();
                    URL url = new URL(link);
                    URLConnection conn = url.openConnection();
                    System.out.println(data);
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = reader.readLine();
                    if(line != null) {
                        sb.append(line);
                    }
                    return sb.toString();
                } catch (Exception e) {
                    hasError=true;
                    return new String("Exception: " + e.getMessage());
                }

            }

            /**
             * On failure the error text reaches handleCheckResponse, fails to parse, and is
             * handled by its catch branch.
             */
            protected void onCheckResult(String result) {
                if (hasError) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection failed ! ", Toast.LENGTH_SHORT).show();
                }
                System.out.println(result);
                serverResponse = result;
                handleCheckResponse();
            }

            @Override
            protected String doInBackground(String... strings) {
                return postCheckRecord(strings);
            }

            @Override
            protected void onPostExecute(String s) {
                onCheckResult(s);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(Shop_Add_Bank_Details.this);
                progressDialog.setTitle("E-Salon");
                progressDialog.setIcon(R.mipmap.ic_launcher_icon);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();

            }
        }
        BankRecordCheckTask taskCheckRecord = new BankRecordCheckTask();
        // Name and phone in the order that postCheckRecord reads them.
        taskCheckRecord.execute(shopName,shopPhone);
    }

    /**
     * Resolves a content URI to a file path with two queries. It reads column 0 of the picked item
     * and keeps the text after its last colon as an id, so a value of "image:1234" gives "1234".
     * It then looks up that id among MediaStore images and returns the DATA column. It expects
     * both queries to return a row.
     */
    public String getRealPathFromUri(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        cursor.moveToFirst();
        String documentId = cursor.getString(0);
        // With no colon present, lastIndexOf gives -1 and substring(0) keeps the whole string.
        documentId = documentId.substring(documentId.lastIndexOf(":")+1);
        cursor.close();

        cursor = getContentResolver().query(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media._ID + " = ? ",
                new String[]{documentId}, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();

        return path;
    }

    /**
     * Called by uploadManager as the upload advances; the value is treated as a percentage to
     * match setMax(100).
     */
    @Override
    public void onProgress(int progress) {
        Log.d("PROGRESS", "progress = " + progress);
        uploadProgressDialog.setProgress(progress);
    }

    @Override
    public void onError(Exception exception) {

    }

    /**
     * On completion it closes the progress dialog and hides both image buttons, so no further
     * upload can start from this screen, then shows a dismissible success dialog. The response
     * code and body are not read here.
     */
    @Override
    public void onCompleted(int serverResponseCode, byte[] serverResponseBody) {
        uploadProgressDialog.dismiss();
        imageButton.setVisibility(View.INVISIBLE);
        savePassbookButton.setVisibility(View.INVISIBLE);
        AlertDialog.Builder alertDialogBuilder= new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Success !");
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher_icon);
        alertDialogBuilder.setMessage("Passbook Image Uploaded Successfully.");
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog=alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onBytesUploaded(long uploadedBytes, long totalBytes) {

    }

    /**
     * Uploads the saved passbook JPEG as the multipart field "image" together with shop_name and
     * shop_phone. A file URI gives its path directly; any other scheme goes through
     * getRealPathFromUri. passbookUri must already be set, which happens after an image is picked
     * and saved.
     */
    public void uploadPassbookImage() {
        String filePath = "file".equals(passbookUri.getScheme())
                ? passbookUri.getPath()
                : getRealPathFromUri(passbookUri);
        try {
            // A new random id is given to uploadManager before startUpload, so the listener can
            // match later events to this request.
            final String uploadId = UUID.randomUUID().toString();
            uploadManager.setCallback(this);
            uploadManager.setUploadId(uploadId);

            // Allows up to two retries and uses a default notification config for the upload.
            new MultipartUploadRequest(this, uploadId, StringKeys.passbookUploadUrl())
                    .addFileToUpload(filePath, "image")
                    .addParameter("shop_name", shopName)
                    .addParameter("shop_phone", shopPhone)
                    .setNotificationConfig(new UploadNotificationConfig())
                    .setMaxRetries(2)
                    .startUpload();

        } catch (Exception exception) {
            // Only errors raised while building or starting the request reach this toast.
            Toast.makeText(this, exception.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Downloads an image from a URL off the UI thread and shows it in passbookImageView.
     */
    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;
        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return decodeImageUrl(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showImage(result);
        }

        /**
         * Opens the URL stream and decodes it, and returns null on any failure. For the "no image"
         * marker the URL is malformed, so null is returned and the view is left empty.
         */
        protected Bitmap decodeImageUrl(String... params) {
            String url = params[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new java.net.URL(url).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }
        /**
         * Sets the result on passbookImageView; a null bitmap leaves it without an image.
         */
        protected void showImage(Bitmap bitmap) {
            passbookImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Parses a body shaped as {"result":[...]}. status takes the Status of the last element.
     * "Failed" only closes the dialog. "Success" copies the last element's fields into the
     * activity fields and inputs, hides the save button, loads the image and wires the
     * edit-request link.
     */
    protected void handleFetchResponse() {
        try {

            JSONObject jsonRootObject;

            jsonRootObject = new JSONObject(serverResponse);

            //Get the instance of JSONArray that contains JSONObjects
            resultArray = jsonRootObject.getJSONArray("result");

            // Only the final element's Status is kept; elements with "Failed" then "Success" yield
            // "Success".
            for(int i=0;i < resultArray.length();i++) {
                JSONObject jsonObject = resultArray.getJSONObject(i);
                status = jsonObject.getString("Status");
            }
            if (status.equals("Failed")) {
                progressDialog.dismiss();
            }
            else if (status.equals("Success")) {
                // A record already exists, so the save button is hidden to stop a second
                // submission.
                saveButton.setVisibility(View.INVISIBLE);
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject jsonObject = resultArray.getJSONObject(i);
                    status = jsonObject.getString("Status");
                    bankName = jsonObject.getString("Bank_Name");
                    branch = jsonObject.getString("Branch");
                    ifscCode = jsonObject.getString("IFSC_Code");
                    accountHolder = jsonObject.getString("Account_Holder");
                    accountNo = jsonObject.getString("Account_No");
                    accountType = jsonObject.getString("Account_Type");
                    imageUrl = jsonObject.getString("Image_URL");
                }
                // "no image" marks a record with no uploaded passbook; only then are the pick and
                // upload buttons shown.
                if (imageUrl.equals("no image")) {
                    imageButton.setVisibility(View.VISIBLE);
                    savePassbookButton.setVisibility(View.VISIBLE);
                }
                else {
                    imageButton.setVisibility(View.INVISIBLE);
                    savePassbookButton.setVisibility(View.INVISIBLE);
                }
                bankNameInput.setText(bankName);
                branchInput.setText(branch);
                ifscInput.setText(ifscCode);
                accountHolderInput.setText(accountHolder);
                accountTypeInput.setText(accountType);
                accountNoInput.setText(accountNo);
                // When there is no stored image the view stays empty, so the upload button's
                // null-drawable check asks the user to pick an image first.
                ImageLoadTask loadPassbookImage = new ImageLoadTask(passbookImageView);
                loadPassbookImage.execute(imageUrl);
                // Edit requests go by email: the link opens a chooser with a fixed recipient and
                // subject, and a body carrying the shop name and phone.
                sendEditRequestView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL  , new String[]{"bank.requests@mail.example"});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "E-Salon: Bank Details Edit Request ");
                        emailIntent.putExtra(Intent.EXTRA_TEXT,"Shop Name : "+ shopName +"\n"+
                                "Phone No : "+ shopPhone);

                        try {
                            startActivity(Intent.createChooser(emailIntent, "Pick an Email Client"));
                        }
                        catch (ActivityNotFoundException ex) {
                            Toast.makeText(getApplicationContext(),"There are no Email Clients Installed",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // The loading dialog is closed only after the form and listeners are set up.
                progressDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * Parses the save reply the same way and keeps the last Status. "Record Exist" points the user
     * to the edit-request link. "Success" confirms, hides the save button and clears the six
     * inputs. "Failed" shows a try-again message.
     */
    protected void handleSaveResponse() {
        try {

            JSONObject jsonRootObject;

            jsonRootObject = new JSONObject(serverResponse);

            resultArray = jsonRootObject.getJSONArray("result");

            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject jsonObject = resultArray.getJSONObject(i);
                status = jsonObject.getString("Status");
            }
            if (status.equals("Record Exist") ) {
                progressDialog.dismiss();
                AlertDialog.Builder alertDialogBuilder= new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Bank Details Exist !");
                alertDialogBuilder.setIcon(R.mipmap.ic_launcher_icon);
                // Non-cancelable, so only OK closes this notice.
                alertDialogBuilder.setMessage("Bank Details already saved in the database. Click on Send Edit Requset to Edit the Details");
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog=alertDialogBuilder.create();
                alertDialog.show();
            }
            else if (status.equals("Success") ) {
                progressDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content), "Bank Details Added Successfully.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                AlertDialog.Builder alertDialogBuilder= new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Success !");
                alertDialogBuilder.setIcon(R.mipmap.ic_launcher_icon);
                alertDialogBuilder.setMessage("Bank Details Added Successfully. Please Upload your Bank Passbook's Front Page Image.");
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog=alertDialogBuilder.create();
                alertDialog.show();
                // Hiding the save button stops a duplicate submission after a successful save.
                saveButton.setVisibility(View.INVISIBLE);
                // Only the inputs are cleared; the values just sent stay in the accountHolder,
                // bankName and related fields.
                accountHolderInput.setText(null);
                accountNoInput.setText(null);
                accountTypeInput.setText(null);
                ifscInput.setText(null);
                bankNameInput.setText(null);
                branchInput.setText(null);
            }

            // A separate if rather than else-if; it matches only "Failed", which the earlier
            // branches never do.
            if (status.equals("Failed")) {
                progressDialog.dismiss();
                AlertDialog.Builder alertDialogBuilder= new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Failed !");
                alertDialogBuilder.setIcon(R.mipmap.ic_launcher_icon);
                alertDialogBuilder.setMessage("Failed to add Bank Details. Please Try again later.");
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog=alertDialogBuilder.create();
                alertDialog.show();
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * Decides the upload. "Record Exist" starts uploadPassbookImage and opens the horizontal
     * progress dialog. "No Data" tells the user to add bank details first. Any other status just
     * closes the loading dialog.
     */
    protected void handleCheckResponse() {
        try {

            JSONObject jsonRootObject;

            jsonRootObject = new JSONObject(serverResponse);

            resultArray = jsonRootObject.getJSONArray("result");

            for(int i=0;i  < resultArray.length();i++) {
                JSONObject jsonObject = resultArray.getJSONObject(i);
                status = jsonObject.getString("Status");
            }
            if (status.equals("Record Exist")) {
                // The loading dialog is closed before the upload dialog replaces it.
                progressDialog.dismiss();
                uploadPassbookImage();
                uploadProgressDialog = new ProgressDialog(Shop_Add_Bank_Details.this);
                uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                uploadProgressDialog.setMessage("Uploading photo, please wait.");
                // A maximum of 100 matches the percentage passed to onProgress.
                uploadProgressDialog.setMax(100);
                uploadProgressDialog.setTitle("E-Salon");
                uploadProgressDialog.setIcon(R.mipmap.ic_launcher_icon);
                uploadProgressDialog.setCancelable(true);
                uploadProgressDialog.show();
            }
            else if (status.equals("No Data")) {
                progressDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content), "Add Bank Details and Try again.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
            else {
                progressDialog.dismiss();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * Accepts only an OK result for the picker request that carries a data URI. The image is
     * decoded, scaled to exactly 600x500 with no filtering, shown in the view, and saved as a JPEG
     * whose file URI becomes passbookUri.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == pickImageRequestCode && resultCode == RESULT_OK &&
                data != null && data.getData() != null) {

            selectedImageUri = data.getData();

            try {
                selectedBitmap = MediaStore.Images.Media.getBitmap(
                        getContentResolver(), selectedImageUri);
                // Aspect ratio is not kept: a 1200x800 photo becomes 600x500, so its width is
                // halved but its height is multiplied by 0.625.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(selectedBitmap,600,500, false);
                passbookImageView.setImageBitmap(scaledBitmap);
                saveBitmapToPassbookUri(scaledBitmap);

            } catch (IOException e) {
                // Only a failed decode is caught here; in that case nothing is shown or saved.
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the views, reads the shop identity from the "Shop_Login_Details" preferences (empty
     * strings if absent), and starts the record fetch at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__add__bank__details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Request code 1 is handled in onRequestPermissionsResult, where the result only produces
        // a toast.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

        accountHolderLayout = findViewById(R.id.input_layout_account_holder_name);
        bankNameLayout = findViewById(R.id.input_layout_bank_name);
        branchLayout = findViewById(R.id.input_layout_branch);
        ifscLayout = findViewById(R.id.input_layout_ifsc);
        accountNoLayout = findViewById(R.id.input_layout_account_no);
        accountTypeLayout = findViewById(R.id.input_layout_account_type);
        accountHolderInput = findViewById(R.id.input_account_holder_name);
        bankNameInput = findViewById(R.id.input_bank_name);
        branchInput = findViewById(R.id.input_branch);
        ifscInput = findViewById(R.id.input_ifsc);
        accountNoInput = findViewById(R.id.input_account_no);
        accountTypeInput = findViewById(R.id.input_account_type);
        passbookImageView = findViewById(R.id.passbook_image);
        imageButton = findViewById(R.id.btnImage);
        saveButton = findViewById(R.id.btn_save_bank_details);
        savePassbookButton = findViewById(R.id.btn_save_passbook_image);
        sendEditRequestView  = findViewById(R.id.sendEditRequest);
        SharedPreferences pref = getSharedPreferences("Shop_Login_Details", MODE_PRIVATE);
        shopName = pref.getString("SName","");
        shopPhone = pref.getString("SPhone","");
        // Value sent as the key parameter with each save request.
        apiKey = BookingStrings.encodedSmall;

        // The fetch starts before the listeners are set. Its result is delivered later on the UI
        // thread, after onCreate returns, so the listeners are in place by then.
        fetchBankDetails();
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                // The activity fields are refreshed from the inputs on every tap.
                accountHolder = accountHolderInput.getText().toString();
                accountNo = accountNoInput.getText().toString();
                accountType = accountTypeInput.getText().toString();
                ifscCode = ifscInput.getText().toString();
                bankName = bankNameInput.getText().toString();
                branch = branchInput.getText().toString();
                // Checks run in form order and stop at the first empty field, so one tap sets at
                // most one error; the request is sent only when all six fields are non-empty.
                if ("".equals(accountHolder)) {
                    accountHolderLayout.setError("Enter Account holder's Name");
                }
                else if ("".equals(accountNo)) {
                    accountNoLayout.setError("Enter Account Number");
                }
                else if ("".equals(accountType)) {
                    accountTypeLayout.setError("Enter Account Type");
                }
                else if ("".equals(ifscCode)) {
                    ifscLayout.setError("Enter IFSC Code");
                }
                else if ("".equals(bankName)) {
                    bankNameLayout.setError("Enter Bank Name");
                }
                else if ("".equals(branch)) {
                    branchLayout.setError("Enter Branch Name");
                }
                else {
                    saveBankDetails();
                }
            }
        });

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                // The picked image comes back asynchronously through onActivityResult.
                openImagePicker();
            }
        });

        savePassbookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                // A null drawable means no image was picked or loaded yet.
                Drawable drawable = passbookImageView.getDrawable();
                if (drawable == null){
                    Toast.makeText(getApplicationContext(), "Choose an Image to Continue",Toast.LENGTH_SHORT).show();
                }
                else {
                    // The upload itself starts only after the server confirms that a record
                    // exists.
                    checkBankRecord();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause stops upload events from reaching a paused activity; onResume
        // registers again.
        uploadManager.unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // grantResults can be empty when the request is interrupted, so its length is
                // checked before index 0 is read.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission granted now you can read the storage"
                            , Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "Oops you just denied the permission"
                            , Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here pairs with the unregister in onPause, so callbacks are live only while
        // the screen is in front.
        uploadManager.register(this);
    }
}
