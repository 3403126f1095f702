/*
 * Records a vehicle's daily start or end odometer reading with a photo and posts it to remote
 * services. On creation the screen asks the server for today's state. That answer fills the shared
 * fields stat and id and decides which start/end panels and which capture area are shown. The
 * camera writes a full-size image to a file; the result handler shows it, decodes a reduced copy,
 * stamps the capture time on it and keeps it as Base64 PNG text in bsIm. Submitting checks the
 * typed reading and the photo, asks for confirmation, posts reading, image and id, and on success
 * may forward the reading to a second tracking endpoint before returning to the dashboard.
 */
package com.nordaren.wbambaestheticts.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.nordaren.wbambaestheticts.AppController;
import com.nordaren.wbambaestheticts.R;
import com.nordaren.wbambaestheticts.data.Constants;
import com.nordaren.wbambaestheticts.util.RemoteServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Handles both buttons through its own onClick and keeps request results in fields, so later calls
 * read what earlier responses stored.
 */
public class DailyOdometerActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = DailyOdometerActivity.class.getSimpleName();
    private RadioGroup rgOdometer;
    private RadioButton rbStart, rbEnd;

    /**
     * Set to "1" or "2" by the radio group; stays empty until a radio button is checked.
     */
    private String odotype = "";

    private TextView VehicleNo, StartOdometer;
    private EditText Odometereading;
    private PhotoView odometerImage;
    private Button btnCaptureOdo, btnOdoSubmit;
    /**
     * Holds first the full-size photo decoded for display, then the reduced and stamped copy that
     * is encoded for upload.
     */
    private Bitmap bp;
    /**
     * Base64 text of the stamped PNG sent as odoImage; empty if stamping or encoding failed, null
     * before any capture has been encoded.
     */
    private String bsIm;
    /**
     * True only after a capture returned RESULT_OK and its file could be read; submitting is
     * refused while it is false.
     */
    private boolean imageTaken;
    private static final int CAMERA_REQUEST_CODE = 1;
    private Uri fileUri;// file url to store image
    private static final String IMAGE_DIRECTORY_NAME = "odometer images";// Directory name to store captured images
    SharedPreferences sharedPreferences;
    /**
     * Server-sent id from GetOdoDetails, later posted as odoType; stays "0" until that response
     * arrives.
     */
    String id = "0";
    /**
     * Server-sent day status ("0", "1" or "2") from GetOdoDetails; SubmitToGamyam uses it to
     * choose the start or end endpoint.
     */
    String stat = "";
    LinearLayout ll_start_odo, ll_end_odo,ll_take_pic;
    ImageView iv_start_odo, iv_endodo;
    TextView tv_st_odo, tv_end_odo;
    TextView tv_st_time, tv_end_time;

    AlertDialog.Builder alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_odometer);
        // Restores the photo file location when the activity is rebuilt, for example after the
        // system destroyed it while the camera app was in front.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("file_uri");
        }

        rgOdometer = (RadioGroup) findViewById(R.id.rgodometer);
        rbStart = (RadioButton) findViewById(R.id.rbstart);
        rbEnd = (RadioButton) findViewById(R.id.rbend);

        VehicleNo = (TextView) findViewById(R.id.tvVehicleNumber);
        StartOdometer = (TextView) findViewById(R.id.startodo);
        Odometereading = (EditText) findViewById(R.id.odometer);
        btnOdoSubmit = (Button) findViewById(R.id.btnOdometerReading);
        odometerImage = (PhotoView) findViewById(R.id.captureOdometerImage);
        btnCaptureOdo = (Button) findViewById(R.id.btnOdometerCamera);

        ll_start_odo = (LinearLayout) findViewById(R.id.ll_start_odo);
        // Both history panels start hidden; GetOdoDetails shows them once the server reports
        // readings.
        ll_start_odo.setVisibility(View.GONE);
        ll_end_odo = (LinearLayout) findViewById(R.id.ll_end_odo);
        ll_end_odo.setVisibility(View.GONE);
        ll_take_pic = (LinearLayout) findViewById(R.id.ll_take_pic);
        iv_start_odo = (ImageView) findViewById(R.id.iv_start_odo);
        iv_endodo = (ImageView) findViewById(R.id.iv_endodo);
        tv_st_odo = (TextView) findViewById(R.id.tv_st_odo);
        tv_st_time = (TextView) findViewById(R.id.tv_st_time);
        tv_end_odo = (TextView) findViewById(R.id.tv_end_odo);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);


        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The vehicle number shown is the value stored under Constants.UN, which every request in
        // this screen also sends as the vehicle identifier.
        VehicleNo.setText("Today Odo Entry - " + sharedPreferences.getString(Constants.UN, ""));

        // Starts the asynchronous state request; its non-cancelable progress dialog blocks the
        // screen so the user cannot submit before stat and id are set.
        GetOdoDetails();

        rgOdometer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbstart:
                        odotype = "1";
                        break;
                    case R.id.rbend:
                        odotype = "2";
                        break;
                }
            }
        });

        btnCaptureOdo.setOnClickListener(this);
        btnOdoSubmit.setOnClickListener(this);

        // Asks for storage permission up front so the first camera tap is less likely to be spent
        // on the permission prompt.
        isStoragePermissionGranted();
    }

    @Override
    public void onClick(View v) {
        // Capture needs a camera and storage permission; when permission is missing it is
        // requested and this tap opens nothing, so the user taps again after granting.
        switch (v.getId()) {
            case R.id.btnOdometerCamera:
                if (isDeviceSupportCamera()) {
                    if (isStoragePermissionGranted()) {
                        openCamera();
                    }
                }
                break;
            case R.id.btnOdometerReading:
                // Checks run in a fixed order (reading, photo, network) and only the first failure
                // is reported; the server call waits for the Yes button.
                if (TextUtils.isEmpty(Odometereading.getText().toString().trim())) {
                    new AlertDialog.Builder(DailyOdometerActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Error")
                            .setMessage("Odometer Reading not entered. Please enter Odometer Reading.")
                            .setPositiveButton("OK", null)
                            .show();
                } else {
                    // isOdometerImageCaptured also shows a toast when it fails, so the user sees
                    // that toast and this dialog together.
                    if (!isOdometerImageCaptured()) {
                        new AlertDialog.Builder(DailyOdometerActivity.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Error")
                                .setMessage("Odometer Reading Picture is not Captured. Please take Picture.")
                                .setPositiveButton("OK", null)
                                .show();
                    } else {
                        if (RemoteServer.isNetworkAvailable(this)) {
                            new AlertDialog.Builder(DailyOdometerActivity.this)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle("Submitting Daily Odometer Reading Details")
                                    .setMessage("Are you sure you want to submit Daily Odometer Reading Details?")
                                    .setNegativeButton("No", null)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            submitOdometerDetails(odotype);
                                        }
                                    })
                                    .show();
                        } else {
                            new AlertDialog.Builder(this)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle("Error")
                                    .setMessage("Network is not available.Please check network and try again later.")
                                    .setPositiveButton("OK", null)
                                    .show();
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // the camera app may outlive this screen; the recreated one still reads its picture here
        outState.putParcelable("file_uri", fileUri);
    }

    @Override
    public void onBackPressed() {
        // Always opens the dashboard and finishes this screen instead of returning to whatever lay
        // below it; the submit paths also call it to leave after sending.
        Intent i = new Intent(this, DashboardActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Posts the vehicle number and branches on status: "0" shows only the capture area, "1" adds
     * the start panel, "2" shows both readings and hides capture, anything else shows a server
     * error toast. Example: status "1" with startOdo "12000" shows "Start ODO : 12000" and keeps
     * capture visible for the end reading.
     */
    public void GetOdoDetails() {
        // Non-cancelable, so the screen stays blocked until the response or error listener
        // dismisses it.
        final ProgressDialog loadingProgressDialog = ProgressDialog.show(this, "Getting Daily Odometer Reading Details", "Please wait...", false, false);
        loadingProgressDialog.setCancelable(false);
        loadingProgressDialog.setCanceledOnTouchOutside(false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String url = RemoteServer.GET_ODO_DETAILS;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                loadingProgressDialog.dismiss();
                JSONObject jsonObj = null;
                JSONParser parser = new JSONParser();
                try {
                    try {
                        // A parse error leaves jsonObj null; the next get then throws
                        // NullPointerException, which the outer catch turns into a server error
                        // toast.
                        jsonObj = (JSONObject) parser.parse(response);
                    } catch (ParseException ep) {
                        ep.printStackTrace();
                    }

                    String status = jsonObj.get("status").toString();
                    // Stored before the status branches, so later submissions see the last server
                    // status even when it is not one of the handled values.
                    stat = status;
                    id = jsonObj.get("id").toString();
                    jsonObj.get("errorMessage").toString();

                    if (status.equals("0")) {
                        ll_start_odo.setVisibility(View.GONE);
                        ll_end_odo.setVisibility(View.GONE);
                        ll_take_pic.setVisibility(View.VISIBLE);
                    }else if (status.equals("1")) {
                        //start_img,start_odo,start_time
                        String st_img = jsonObj.get("startOdoImage").toString();
                        String startOdo = jsonObj.get("startOdo").toString();
                        String starttime = jsonObj.get("startOdoTime").toString();
                        ll_start_odo.setVisibility(View.VISIBLE);
                        ll_end_odo.setVisibility(View.GONE);
                        ll_take_pic.setVisibility(View.VISIBLE);
                        // Glide loads the image from the URL string the server sent into the
                        // panel's ImageView.
                        Glide.with(DailyOdometerActivity.this).load(st_img).into(iv_start_odo);
                        tv_st_odo.setText("Start ODO : "+startOdo);
                        tv_st_time.setText("Capture time : "+starttime);
                    }else if (status.equals("2")) {
                        //start_img,start_odo,start_time    //end_img,end_odo,end_time
                        String st_img = jsonObj.get("startOdoImage").toString();
                        String startOdo = jsonObj.get("startOdo").toString();
                        String starttime = jsonObj.get("startOdoTime").toString();
                        String end_img = jsonObj.get("endOdoImage").toString();
                        String endOdo = jsonObj.get("endOdo").toString();
                        String endtime = jsonObj.get("endOdoTime").toString();

                        ll_start_odo.setVisibility(View.VISIBLE);
                        ll_end_odo.setVisibility(View.VISIBLE);
                        ll_take_pic.setVisibility(View.GONE);
                        Glide.with(DailyOdometerActivity.this).load(st_img).into(iv_start_odo);
                        tv_st_odo.setText("Start ODO : "+startOdo);
                        tv_st_time.setText("Capture time : "+starttime);
                        Glide.with(DailyOdometerActivity.this).load(end_img).into(iv_endodo);
                        tv_end_odo.setText("End Odo : "+endOdo);
                        tv_end_time.setText("Capture Time : "+endtime);

                    }else {
                        Toast.makeText(DailyOdometerActivity.this, "Server Error.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingProgressDialog.dismiss();
                    Toast.makeText(DailyOdometerActivity.this, "Server Error.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // A network failure only closes the dialog; no message appears and stat and id
                // keep their defaults.
                loadingProgressDialog.dismiss();
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> postDataParams = new HashMap<String, String>();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(DailyOdometerActivity.this);
                postDataParams.put("vehicleNo", sharedPreferences.getString(Constants.UN, ""));

                // checkParams turns null values into empty strings before Volley encodes the form
                // body.
                return checkParams(postDataParams);
            }
        };

        // 30-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    /**
     * Posts vehicle number, the Base64 image, id as odoType and the trimmed reading. The
     * response's errorCode decides the next step, and its current_time becomes the reading time
     * for the forwarded call.
     */
    public void submitOdometerDetails(String odoType) {
        final ProgressDialog loadingProgressDialog = ProgressDialog.show(this, "Submitting Daily Odometer Reading Details", "Please wait...", false, false);
        loadingProgressDialog.setCancelable(false);
        loadingProgressDialog.setCanceledOnTouchOutside(false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.getString(Constants.VEH_TYPE, "");

        String url = RemoteServer.SAVE_ODOMETER102_URL;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                loadingProgressDialog.dismiss();
                JSONObject jsonObj = null;
                JSONParser parser = new JSONParser();
                try {
                    try {
                        jsonObj = (JSONObject) parser.parse(response);
                    } catch (ParseException ep) {
                        ep.printStackTrace();
                    }

                    String status = jsonObj.get("errorCode").toString();
                    String error = jsonObj.get("errorMessage").toString();
                    String time = jsonObj.get("current_time").toString();
                    // The server's errorMessage is shown for every parsed response, before the
                    // code is checked.
                    Toast.makeText(DailyOdometerActivity.this, error, Toast.LENGTH_LONG).show();
                    // Code "0" is success. Vehicle type "108" returns to the dashboard directly;
                    // any other type first forwards the reading through SubmitToGamyam with the
                    // status from GetOdoDetails.
                    if (status.equals("0")) {
                        if (!sharedPreferences.getString(Constants.VEH_TYPE, "").equals("108")) {
                            SubmitToGamyam(stat, time);
                        } else {
                            onBackPressed();
                        }
                    } else if (!status.equals("2")) {
                        Toast.makeText(DailyOdometerActivity.this, "Server Error.", Toast.LENGTH_LONG).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingProgressDialog.dismiss();
                    Toast.makeText(DailyOdometerActivity.this, "Server Error.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                loadingProgressDialog.dismiss();
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> postDataParams = new HashMap<String, String>();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(DailyOdometerActivity.this);
                postDataParams.put("vehicleNo", sharedPreferences.getString(Constants.UN, ""));
                // bsIm is null if no photo was ever encoded; checkParams then sends it as an empty
                // value.
                postDataParams.put("odoImage", bsIm);
                postDataParams.put("odoType", id);
                postDataParams.put("odo", Odometereading.getText().toString().trim());

                return checkParams(postDataParams);
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    /**
     * Chooses the endpoint from the day status and the stored vehicle type: status "0" targets
     * day-start, "1" day-end, each for type "102" or "1962". Example: stat "1" with type "1962"
     * selects the TS1962 day-end endpoint. For any other pair url stays empty. Every outcome
     * (response, exception or network error) ends by leaving to the dashboard.
     */
    private void SubmitToGamyam(String odoStatus, String time) {
        final ProgressDialog loadingProgressDialog = ProgressDialog.show(this, "Submitting Daily Odometer Reading Details", "Please wait...", false, false);
        loadingProgressDialog.setCancelable(false);
        loadingProgressDialog.setCanceledOnTouchOutside(false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String url = "";
        String Project = sharedPreferences.getString(Constants.VEH_TYPE, "");
        if (odoStatus.equals("0")) {
            if (Project.equals("102")) {
                url = "http://gps.tracking.example/api/TS102/SaveTS102DayStartODODetails";
            } else if (Project.equals("1962")) {
                url = "http://gps.tracking.example/api/TS1962/SaveTS1962DayStartODODetails";
            }
        }
        if (odoStatus.equals("1")) {
            if (Project.equals("102")) {
                url = "http://gps.tracking.example/api/TS102/SaveTS102DayEndODODetails";
            } else if (Project.equals("1962")) {
                url = "http://gps.tracking.example/api/TS1962/SaveTS1962DayEndODODetails";
            }
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                loadingProgressDialog.dismiss();
                try {
                    // The body is shown exactly as the server returned it; it is not parsed.
                    Toast.makeText(DailyOdometerActivity.this, response, Toast.LENGTH_LONG).show();
                    onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingProgressDialog.dismiss();
                    onBackPressed();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                loadingProgressDialog.dismiss();
                onBackPressed();
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> postDataParams = new HashMap<String, String>();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                sdf.format(new Date());
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(DailyOdometerActivity.this);
                postDataParams.put("VehilceNo", sharedPreferences.getString(Constants.UN, ""));

                // Status "0" sends StartTime and DayStartODO; every other status, including "1",
                // sends EndTime and EndODO. The time is the server's current_time passed in from
                // submitOdometerDetails.
                if (odoStatus.equals("0")) {
                    postDataParams.put("StartTime", time);
                    postDataParams.put("DayStartODO", Odometereading.getText().toString().trim());
                } else {
                    postDataParams.put("EndTime", time);
                    postDataParams.put("EndODO", Odometereading.getText().toString().trim());
                }

                return checkParams(postDataParams);
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    /**
     * Replacing the value of an existing key is not a structural change to the map, so doing it
     * while iterating does not throw ConcurrentModificationException. Example: {odoImage=null,
     * odo="500"} becomes {odoImage="", odo="500"}; the same map is changed and returned.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pairs = it.next();
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    /**
     * Reads only the imageTaken flag, not bsIm, and shows a toast when no picture was taken.
     */
    private boolean isOdometerImageCaptured() {
        boolean image_captured = false;
        if (imageTaken) {
            image_captured = true;
        } else {
            Toast.makeText(DailyOdometerActivity.this, "Odometer ReadingPicture is not Captured. Please take Picture.", Toast.LENGTH_LONG).show();
        }
        return image_captured;
    }

    /**
     * Checks the platform FEATURE_CAMERA flag, which reports a back-facing camera, and shows a
     * toast when it is absent.
     */
    private boolean isDeviceSupportCamera() {
        boolean device_has_camera = false;
        if (getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            device_has_camera = true;
        } else {
            Toast.makeText(this,
                    "Sorry! Your device doesn't support camera",
                    Toast.LENGTH_LONG).show();
        }
        return device_has_camera;
    }

    private void openCamera() {
        // Cleared first so that a cancelled or failed capture counts as no picture, even if an
        // earlier one had succeeded.
        imageTaken = false;
        Intent camera_intent
                = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full-size photo to this file instead of returning a thumbnail, so
        // the result handler reads it back through fileUri.
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(camera_intent, CAMERA_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST_CODE) {
            // A cancelled capture leaves imageTaken false and bsIm unchanged.
            if (resultCode == RESULT_OK) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String currentDateandTime = sdf.format(new Date());
                    // This full-size decode is only for on-screen display; if it throws
                    // IOException, imageTaken stays false and nothing is encoded.
                    bp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), fileUri);
                    odometerImage.setVisibility(View.VISIBLE);
                    odometerImage.setImageBitmap(bp);
                    imageTaken = true;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // BitmapFactory rounds inSampleSize down to a power of two, so 7 acts as 4: a
                    // 4000×3000 photo decodes to about 1000×750, keeping the upload small.
                    options.inSampleSize = 7;
                    bp = BitmapFactory.decodeFile(fileUri.getPath(),
                            options);

                    // Stamps the time taken when the result arrived, at base offset (10, 150). If
                    // drawTextToBitmap returns null, getStringImage then yields an empty string.
                    bp = drawTextToBitmap(
                            this,
                            bp,
                            currentDateandTime,
                            10,
                            150);

                    bsIm = getStringImage(bp);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Draws on a mutable copy, leaving the input bitmap unchanged; any exception makes it return
     * null.
     */
    public Bitmap drawTextToBitmap(Context mContext, Bitmap bitmap, String mText, int x, int y) {
        Bitmap result = null;
        try {
            Resources resources = mContext.getResources();
            float scale = resources.getDisplayMetrics().density;
            BitmapFactory.decodeResource(resources, 1234);
            Bitmap.Config bitmapConfig = bitmap.getConfig();
            // set default bitmap config if none
            if (bitmapConfig == null) {
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }
            // copy to a mutable bitmap so it can be drawn on
            result = bitmap.copy(bitmapConfig, true);
            Canvas canvas = new Canvas(result);
            // new antialised Paint


            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // text color - #EBCE3C
            paint.setColor(Color.rgb(235, 206, 60));
            // text size in pixels
            paint.setTextSize((int) (10 * scale));
            // text shadow
            paint.setShadowLayer(2f, 1f, 2f, Color.RED);
            Rect bounds = new Rect();
            paint.getTextBounds(mText, 0, mText.length(), bounds);

            // Worked example: width 1000, text width 100, height 750, text height 20 and scale 2
            // give x1 = 150 and y1 = 154. The baseline then lands at ((10+150)·2, (150+154)·2) =
            // (320, 608). The offsets are image pixels but are multiplied by the screen density as
            // well.
            int x1 = (result.getWidth() - bounds.width()) / 6;
            int y1 = (result.getHeight() + bounds.height()) / 5;


            canvas.drawText(mText, (x + x1) * scale, (y + y1) * scale, paint);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * PNG is lossless, so the quality argument 100 does not change the output; Base64.DEFAULT
     * inserts line breaks. A null bitmap throws NullPointerException inside the try, and the
     * result is then the empty string.
     */
    public static String getStringImage(Bitmap bmp) {
        String encodedImage = "";
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodedImage;
    }

    /**
     * getOutputMediaFile creates a file only for this type and returns null for any other.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;

    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * On API 23 and above it checks WRITE_EXTERNAL_STORAGE. When the permission is missing it
     * starts the system request and returns false at once, without waiting for the answer. Below
     * API 23 permissions are granted at install, so it returns true.
     */
    public boolean isStoragePermissionGranted() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Allow file:// URIs to be handed to the camera app
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //from Android 6.0 (API 23) onward
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Permission", "Permission is granted");
            } else {
                Log.v("Permission", "Permission is revoked");
                granted = false;
                // Request code 1 is the one matched in onRequestPermissionsResult.
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else { //permission is granted
            Log.v("Permission", "Permission is granted");
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && permissions.length > 0 && grantResults.length > 0) {
            Log.v("Permission", "Permission: " + permissions[0] + "was " + grantResults[0]);
            // ask again while the permission is denied and the system still shows the prompt
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED && shouldShowRequestPermissionRationale(permissions[0])) {
                isStoragePermissionGranted();
            }

        }
    }

    /**
     * Returns null when the pictures subdirectory cannot be created or the type is not an image.
     * File names have one-second resolution (IMG_Bill_yyyyMMdd_HHmmss.jpg), so two captures in the
     * same second reuse the same file.
     */
    private static File getOutputMediaFile(int type) {
        // External sdcard location
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create " + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String strImage = "Bill";
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + strImage + "_" + timeStamp + ".jpg");
        } else {
            return null;
        }
        return mediaFile;
    }
}
