/*
 * Drives one fuel-entry form for the vehicle whose number is stored in shared preferences.
 * onCreate binds the views and calls getandsetAllValues, which fetches districts, past entries and
 * the vehicle's odometer, tank and price limits, and caches those limits in preferences for the
 * validators. getBunknamesInDistrict fills bunklist and the bunk adapter from asynchronous
 * responses, and later validation and submission index into that list by name. The camera result
 * is held in bsIm as Base64 text until submission. Submit runs the validators in a fixed order,
 * then checks the image, the entry time, the network and a confirmation dialog before
 * submitFuelEntryDetails posts the form; error alerts can forward their text through SubmitError.
 */
package com.nordaren.wbambaestheticts.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.github.chrisbanes.photoview.PhotoView;
import com.nordaren.wbambaestheticts.AppController;
import com.nordaren.wbambaestheticts.R;
import com.nordaren.wbambaestheticts.data.Constants;
import com.nordaren.wbambaestheticts.adapters.FuelEntryAdapter;
import com.nordaren.wbambaestheticts.adapters.SpinnerAdapter;
import com.nordaren.wbambaestheticts.model.Bunk;
import com.nordaren.wbambaestheticts.model.District;
import com.nordaren.wbambaestheticts.model.FuelEntry;
import com.nordaren.wbambaestheticts.util.DeviceIdUtil;
import com.nordaren.wbambaestheticts.util.RemoteServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Registered as both the focus listener and the click listener for several fields, so
 * onFocusChange and onClick each switch on the view id. The lists below are filled by network
 * responses, which Volley delivers on the main thread, and are read by later handlers on that same
 * thread.
 */
public class FuelEntryActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {
    private Button btnCaptureBill, btnFuelEntrySubmit;
    private Button btnLast3FuelEntry;

    private TextView vehicleNo, lastOdo;
    private EditText previousOdometer, pilotId, pilotName, billNo;
    private EditText petroCardNo, quantity, unitPrice, amount, remarks;
    private PhotoView billImage;
    private AutoCompleteTextView district, bunk;
    private CheckBox chbxAll;
    private TextView tv_gpskm, tv_expfuel;

    private RadioGroup rgPaymentMode, rgCardSwipe;
    private RadioButton rbCash, rbCard, rbYes, rbNo;

    /**
     * The camera handler declares its own local bp, so this field is not the one that handler
     * fills.
     */
    private Bitmap bp;
    /**
     * Base64 text of the captured bill. onActivityResult sets it and submission posts it as
     * encodedImage. A later cancelled capture leaves the previous value in place.
     */
    private String bsIm;

    /**
     * Ids kept in the same order as the names handed to the matching adapter. Each list is cleared
     * and rebuilt every time its adapter is rebuilt.
     */
    private ArrayList<String> districtId = new ArrayList<String>();
    private ArrayList<String> bunkId = new ArrayList<String>();

    private static final String IMAGE_DIRECTORY_NAME = "fuel entry images";
    /**
     * openCamera passes no output Uri in its intent, so the capture comes back as a bitmap extra
     * and this field is not filled by that path.
     */
    private Uri fileUri; // file url to store image
    /**
     * Only a successful camera result sets this to true, and openCamera resets it to false before
     * each launch. A cancelled retake therefore blocks submission even after an earlier good
     * capture.
     */
    private boolean imageTaken;
    /**
     * Both request codes are 1, but they never meet: onActivityResult matches this one, and
     * onRequestPermissionsResult matches REQUEST_EXTERNAL_STORAGE.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final String TAG = FuelEntryActivity.class.getSimpleName();
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Static because the picker fragments below are static nested classes with no activity
     * reference. They write the chosen date and time through this field, which holds the view
     * bound by the most recent onCreate.
     */
    private static EditText fuelEntryDateTime;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    AlertDialog.Builder alertDialog;

    /**
     * The focus case for the date field writes dattim. vno holds the trimmed vehicle number for
     * dialog titles, and because it is static it is shared by every instance of this screen.
     */
    static String dattim = "";
    static String vno = "";
    SharedPreferences sharedPreferences;

    /**
     * districtlist is appended to by the first fetch. bunklist is cleared and refilled by each
     * bunk response. The validators and getParams look names up in these lists.
     */
    List<District> districtlist = new ArrayList<District>();
    List<Bunk> bunklist = new ArrayList<Bunk>();
    /**
     * Becomes null when the server sends pastentries as a JSON null. The last-three button handles
     * null the same way as an empty list.
     */
    List<FuelEntry> mFuelEntries = new ArrayList<FuelEntry>();

    Spinner spn_year, spn_month, spn_date;
    List<String> day = new ArrayList<>();
    List<String> month = new ArrayList<>();
    List<String> year = new ArrayList<>();

    /**
     * Day labels for spn_date. The month listener uses all 31 of them, or drops the last one or
     * two.
     */
    int[] days = {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
            11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
            21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31};

    /**
     * Spinner labels. Each spinner gets a placeholder at position 0, so month position 1 is the
     * first entry of this array.
     */
    String[] months = {
            "jan(01)", "Feb(02)", "Mar(03)", "Apr(04)",
            "May(05)", "June(06)", "July(07)", "Aug(08)",
            "Sep(09)", "Oct(10)", "Nov(11)", "Dec(12)"
    };

    String[] years = {
            "2019", "2020", "2021", "2022",
            "2023"
    };

    LinearLayout ll_gps;

    /**
     * Holds the result of the most recent checkDates call. It persists between calls, so a later
     * parse failure returns the previous value.
     */
    boolean beforedate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuelentry);
        // vno is read here, before any dialog can open, because showAlert, showErrorAlert and
        // showDialog put it in their titles.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(FuelEntryActivity.this);
        vno = sharedPreferences.getString(Constants.UN, "").trim();

        chbxAll = (CheckBox) findViewById(R.id.allcheckBox);
        vehicleNo = (TextView) findViewById(R.id.vehicleNumber);
        lastOdo = (TextView) findViewById(R.id.lastodo);
        fuelEntryDateTime = (EditText) findViewById(R.id.cfeDateTime);

        previousOdometer = (EditText) findViewById(R.id.prevodo);
        pilotId = (EditText) findViewById(R.id.fepilotid);
        pilotName = (EditText) findViewById(R.id.fepilotname);

        petroCardNo = (EditText) findViewById(R.id.petrocardno);
        quantity = (EditText) findViewById(R.id.cfeQuantity);
        // Quantity and unit price both start at "0", and the filters are attached only afterwards.
        // validateQuantity treats this starting 0 as not entered.
        quantity.setText("0");
        unitPrice = (EditText) findViewById(R.id.cfeUnitPrice);
        unitPrice.setText("0");
        amount = (EditText) findViewById(R.id.cfeAmount);
        remarks = (EditText) findViewById(R.id.cfeRemarks);
        billNo = (EditText) findViewById(R.id.billNo);
        spn_year = (Spinner) findViewById(R.id.spn_year);
        spn_month = (Spinner) findViewById(R.id.spn_month);
        spn_date = (Spinner) findViewById(R.id.spn_date);

        ll_gps = (LinearLayout) findViewById(R.id.ll_gps);
        tv_gpskm = (TextView) findViewById(R.id.tv_gpskm);
        tv_expfuel = (TextView) findViewById(R.id.tv_expfuel);

        // With (10, 2) the filter ends up allowing at most 10 digits before the point and 2 after
        // it, because it tests the text as it was before each edit; DecimalDigitsInputFilter shows
        // a worked case.
        quantity.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(10, 2)});
        unitPrice.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(10, 2)});
        district = (AutoCompleteTextView) findViewById(R.id.feDistrict);
        bunk = (AutoCompleteTextView) findViewById(R.id.febunkname);

        // Only queues the fetch for districts, past entries and limits. Its response arrives
        // later, after the listeners below have been attached.
        getandsetAllValues();
        // The district field reacts to focus changes, while the bunk field reacts to clicks; both
        // paths end in a bunk fetch.
        district.setOnFocusChangeListener(this);
        bunk.setOnClickListener(this);

        // Hidden until the fetch response decides whether the GPS kilometres and expected fuel are
        // shown.
        ll_gps.setVisibility(View.GONE);


        SetYearSpinner();
        amount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(10, 2)});
        pilotId.setOnFocusChangeListener(this);
        fuelEntryDateTime.setOnClickListener(this);
        fuelEntryDateTime.setOnFocusChangeListener(this);
        quantity.setOnFocusChangeListener(this);
        unitPrice.setOnFocusChangeListener(this);
        // The date field accepts no typing, selection or focus, so its text changes only through
        // the pickers that onClick opens. The callback below returns false from
        // onCreateActionMode, which keeps the copy and paste bar from appearing.
        fuelEntryDateTime.setInputType(EditorInfo.TYPE_NULL);
        fuelEntryDateTime.setLongClickable(false);
        fuelEntryDateTime.setTextIsSelectable(false);
        fuelEntryDateTime.setCursorVisible(false);
        fuelEntryDateTime.setFocusable(false);

        fuelEntryDateTime.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {

            }
        });

        // On submit, payment mode is read only through rbCard and card swipe only through rbYes;
        // any other state, including nothing checked, is sent as "2".
        rgPaymentMode = (RadioGroup) findViewById(R.id.rgpaymode);
        rgCardSwipe = (RadioGroup) findViewById(R.id.rgcardswipe);

        rbCash = (RadioButton) findViewById(R.id.radioCash);
        rbCard = (RadioButton) findViewById(R.id.radioCard);
        rbYes = (RadioButton) findViewById(R.id.radioYes);
        rbNo = (RadioButton) findViewById(R.id.radioNo);

        btnCaptureBill = (Button) findViewById(R.id.btnbillCamera);
        btnFuelEntrySubmit = (Button) findViewById(R.id.btnFuelEntry);
        btnLast3FuelEntry = (Button) findViewById(R.id.btnLast3FuelEntry);
        btnLast3FuelEntry.setOnClickListener(this);

        billImage = (PhotoView) findViewById(R.id.capturebillImage);

        btnCaptureBill.setOnClickListener(this);
        btnFuelEntrySubmit.setOnClickListener(this);

        // Asks for storage permission as the screen opens, and the answer arrives in
        // onRequestPermissionsResult. The return value is not used here.
        isStoragePermissionGranted();

        spn_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "--year--" placeholder. Any real year rebuilds the month list
                // with its own placeholder and gives spn_month a new adapter.
                if (position > 0) {
                    month.clear();
                    month.add("--month--");
                    for (int i = 0; i < months.length; i++) {
                        month.add("" + months[i]);
                    }
                    SpinnerAdapter adp = new SpinnerAdapter(FuelEntryActivity.this, month);
                    spn_month.setAdapter(adp);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        spn_month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 1, 3, 5, 7, 8, 10 and 12 are the 31-day months. Position 2 (Feb) gets
                // 29 days because its loop stops two short of 31. Every other position, the
                // placeholder included, gets 30; for example position 4 (Apr) lists days 1 to 30.
                if (position == 1 || position == 3 || position == 5 || position == 7 || position == 8 || position == 10 || position == 12) {
                    day.clear();
                    day.add("--day--");
                    for (int i = 0; i < days.length; i++) {
                        day.add("" + days[i]);
                    }
                    SpinnerAdapter adp = new SpinnerAdapter(FuelEntryActivity.this, day);
                    spn_date.setAdapter(adp);

                } else if (position == 2) {
                    day.clear();
                    day.add("--day--");
                    for (int i = 0; i < days.length - 2; i++) {
                        day.add("" + days[i]);
                    }
                    SpinnerAdapter adp = new SpinnerAdapter(FuelEntryActivity.this, day);
                    spn_date.setAdapter(adp);

                } else {
                    day.clear();
                    day.add("--day--");
                    for (int i = 0; i < days.length - 1; i++) {
                        day.add("" + days[i]);
                    }
                    SpinnerAdapter adp = new SpinnerAdapter(FuelEntryActivity.this, day);
                    spn_date.setAdapter(adp);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a district empties the bunk text and list so that no bunk from the
                // previous district can still match in validateDistrictBunks.
                bunk.setText("");
                bunklist.clear();
                // Calling setChecked(false) here also fires chbxAll's listener while the box is
                // shown. That listener's unchecked branch queues its own delayed flag-1 fetch in
                // addition to the one below.
                if (chbxAll.isChecked()) {
                    chbxAll.setChecked(false);
                }
                // The fetch runs one second later on the main thread. Flag 1 makes
                // getBunknamesInDistrict use the id of the district whose name was just picked.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getBunknamesInDistrict(1);
                    }
                }, 1000);
            }
        });

        chbxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Reacts only while the checkbox is on screen. Checking it clears the district and
                // loads the bunks of all districts (flag 0). Unchecking it reloads bunks for
                // whatever district text is left.
                if (compoundButton.isShown()) {
                    if (isChecked) {
                        bunk.setText("");
                        bunklist.clear();
                        district.setText("");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getBunknamesInDistrict(0);
                            }
                        }, 1000);
                    } else {
                        bunk.setText("");
                        bunklist.clear();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getBunknamesInDistrict(1);
                            }
                        }, 1000);
                    }
                }
            }
        });
    }

    private void SetYearSpinner() {
        // Also empties the day and month lists, but only the year spinner gets an adapter here;
        // months appear after a year is picked.
        day.clear();
        month.clear();
        year.clear();
        year.add("--year--");
        for (int i = 0; i < years.length; i++) {
            year.add(years[i]);
        }
        SpinnerAdapter adp = new SpinnerAdapter(FuelEntryActivity.this, year);
        spn_year.setAdapter(adp);
    }

    /**
     * Shows its own toast when no picture has been taken. The submit path also opens an error
     * dialog in that case, so both appear.
     */
    private boolean isBillImageCaptured() {
        boolean image_captured = false;
        if (imageTaken) {
            image_captured = true;
        } else {
            Toast.makeText(this, "Bill Picture is not Captured. Please take Picture.", Toast.LENGTH_LONG).show();
        }
        return image_captured;
    }


    /**
     * Tests FEATURE_CAMERA, which the platform reports for a back-facing camera. When it is
     * absent, a toast explains why the camera does not open.
     */
    private boolean isDeviceSupportCamera() {
        boolean device_has_camera = false;
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            device_has_camera = true;
        } else {
            // no camera on this device
            Toast.makeText(this, "Sorry! Your device doesn't support camera", Toast.LENGTH_LONG).show();
        }

        return device_has_camera;
    }


    /**
     * Launching camera app to capture the bill image
     */
    private void openCamera() {
        // Starts the permission request if write access is missing, but does not wait for the
        // answer before launching the camera.
        verifyStoragePermissions(this);
        imageTaken = false;
        // No EXTRA_OUTPUT is attached, so the camera app returns only a small bitmap in the
        // result's "data" extra.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed capture skips this block, which leaves imageTaken false as
        // openCamera set it.
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
            // This local bp shadows the field of the same name.
            Bitmap bp = (Bitmap) data.getExtras().get("data");
            billImage.setVisibility(View.VISIBLE);
            billImage.setImageBitmap(bp);
            imageTaken = true;
            // The image is encoded once, here, so submission sends the most recent successful
            // capture.
            bsIm = getStringImage(bp);
        }
    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE but requests both storage permissions together. The
     * answer arrives under REQUEST_EXTERNAL_STORAGE.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }

    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect, and Base64.DEFAULT breaks the
     * output into lines. Any exception, including a null bitmap, is printed and produces an empty
     * string.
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
     * The only type getOutputMediaFile accepts; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * Fires the write-permission request without waiting for the answer, then wraps the path from
     * getOutputMediaFile as a file Uri.
     */
    public Uri getOutputMediaFileUri(int type) {
        requestRuntimePermission();
        return Uri.fromFile(getOutputMediaFile(type));
    }

    public void requestRuntimePermission() {
        // Below API 23 permissions are granted at install time, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
            }
        }
    }


    /**
     * Returns true at once when write permission is already held or the API is below 23. Otherwise
     * it fires the request and returns false, so a caller such as the camera button acts only on a
     * later tap after the grant.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // disableDeathOnFileUriExposure is not part of the public StrictMode API, so it is
                // found by reflection and invoked as a static method with a null receiver. A
                // lookup or call failure only prints a stack trace.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Permission", "Permission is granted");
                return true;
            } else {
                Log.v("Permission", "Permission is revoked");
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("Permission", "Permission is granted");
            return true;
        }
    }


    /**
     * Every storage request in this class uses REQUEST_EXTERNAL_STORAGE, so all answers land
     * here. A denial asks again through isStoragePermissionGranted while the system still shows
     * the prompt, so it repeats until granted or until the user asks not to be asked again. An
     * interrupted request arrives with empty arrays and asks nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_EXTERNAL_STORAGE && permissions.length > 0 && grantResults.length > 0) {
            Log.v("Permission", "Permission: " + permissions[0] + "was " + grantResults[0]);
            // ask again while the permission is denied and the system still shows the prompt
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED && shouldShowRequestPermissionRationale(permissions[0])) {
                isStoragePermissionGranted();
            }
        }

    }

    /**
     * returning image (Method to output a media file to be stored to store image)
     */
    private static File getOutputMediaFile(int type) {
        // Builds a path but does not create the file itself. The folder sits under the public
        // Pictures directory and is created on first use. Returns null when the folder cannot be
        // made or when the type is not MEDIA_TYPE_IMAGE.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
                        + IMAGE_DIRECTORY_NAME + " directory");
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


    public void getandsetAllValues() {
        // This blocking dialog cannot be cancelled by the user, so every branch of both listeners
        // below dismisses it.
        final ProgressDialog loadingProgressDialog = ProgressDialog.show(FuelEntryActivity.this, "Fetching Fuel Entry Details", "Please wait...", false, false);
        loadingProgressDialog.setCancelable(false);
        loadingProgressDialog.setCanceledOnTouchOutside(false);
        String tag_json_obj = "json_obj_req";
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(FuelEntryActivity.this);
        String vehiclenum = sharedPreferences.getString(Constants.UN, "").trim();
        String projecttype = sharedPreferences.getString(Constants.VEH_TYPE, "").trim();
        // A GET with no body. The vehicle number and project type from preferences pick the
        // record.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                RemoteServer.GET_FUEL_URL + "?vehicleNumber=" + vehiclenum + "&project=" + projecttype, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());
                        try {
                            // Status "1" fills the form and "2" means the vehicle is unknown. Any
                            // other status shows the server's Message when it contains
                            // "Exception", and a generic server error otherwise.
                            if (response.getString("Status").equals("1")) {
                                // org.json's get throws JSONException for a missing key rather
                                // than returning null. A response without Districts therefore goes
                                // to the catch block's alert instead of skipping this part.
                                if (response.get("Districts") != null) {
                                    // Re-parsing the array's text gives an independent copy before
                                    // each district is read from it.
                                    JSONArray array = new JSONArray(response.getJSONArray("Districts").toString());
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj = array.getJSONObject(i);
                                        District a = new District();
                                        a.setDistrictid(obj.optString("districtid").trim());
                                        a.setDistrictname(obj.optString("districtname").trim());
                                        districtlist.add(a);
                                    }
                                }

                                if (response.get("pastentries") != null) {
                                    // A JSON null prints as "null", so this tells an explicit null
                                    // apart from an array.
                                    if (response.get("pastentries").toString().equals("null")) {
                                        mFuelEntries = null;
                                    } else {
                                        JSONArray array = new JSONArray(response.getJSONArray("pastentries").toString());
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject obj = array.getJSONObject(i);
                                            FuelEntry a = new FuelEntry();
                                            a.setKmpl(obj.optString("kmpl").trim());
                                            a.setFuelentryid(obj.optString("fuelentryid").trim());
                                            a.setEntrydate(obj.optString("entrydate").trim());
                                            a.setOdo(obj.optString("odo").trim());
                                            a.setPaymode(obj.optString("paymode").trim());
                                            a.setBunk(obj.optString("bunk").trim());
                                            a.setQty(obj.optString("Qty").trim());
                                            a.setPrice(obj.optString("price").trim());
                                            a.setAmount(obj.optString("amount").trim());
                                            mFuelEntries.add(a);
                                        }
                                    }

                                }


                                // districtId is rebuilt in step with the adapter's names, so index
                                // i in one list matches index i in the other.
                                ArrayList<String> arrayData = new ArrayList<>();
                                districtId.clear();
                                if (districtlist != null) {
                                    for (District at : districtlist) {
                                        arrayData.add(at.getDistrictname());
                                        districtId.add(at.getDistrictid());
                                    }

                                    // Create the adapter to convert the array to views
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(FuelEntryActivity.this, android.R.layout.simple_dropdown_item_1line, arrayData);
                                    district.setAdapter(adapter);
                                    // With a threshold of 1, suggestions appear after the first
                                    // typed character.
                                    district.setThreshold(1);
                                    district.setTextColor(Color.RED);
                                }

                                // Caches this vehicle's limits; the validators read them back. A
                                // missing response key makes getString throw a JSONException,
                                // which is handled below.
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString(Constants.FINAL_CURRENT_TIME, response.getString("current_time"));
                                editor.putString(Constants.MIN_ODO, response.getString("minodo"));
                                editor.putString(Constants.MAX_ODO, response.getString("maxodo"));
                                editor.putString(Constants.FUEL_VEHICLE_ID, response.getString("vehicleid"));
                                editor.putString(Constants.BUNK_NAME, response.getString("bunkname"));
                                editor.putString(Constants.PETRO_CARD_NO, response.getString("petrocardnum"));
                                editor.putString(Constants.TANK_CAPACITY, response.getString("tankcapacity"));
                                editor.putString(Constants.PREVIOUS_ODO, response.getString("previousodo"));
                                editor.putString(Constants.MIN_PRICE, response.getString("minprice"));
                                editor.putString(Constants.MAX_PRICE, response.getString("maxprice"));
                                editor.apply();
                                // Read now and used after the editor commit to preselect the
                                // vehicle's own district.
                                String vehicleDistrictId = response.getString("vehicleDistrict");
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(FuelEntryActivity.this);
                                // The displayed last reading is one less than the cached minimum;
                                // for example, a minodo of "45001" shows "Last Odometer Reading :-
                                // 45000".
                                int odo = Integer.valueOf(sharedPreferences.getString(Constants.MIN_ODO, "")) - 1;
                                vehicleNo.setText("Vehicle Number :- " + vehiclenum);
                                lastOdo.setText("Last Odometer Reading :- " + String.valueOf(odo));
                                // GPS kilometres and expected fuel are shown only for project
                                // "1962".
                                if (projecttype.equals("1962")) {
                                    ll_gps.setVisibility(View.VISIBLE);
                                    tv_gpskm.setText("GPS KMS : " + response.getString("GPSKMS"));
                                    tv_expfuel.setText("Exp Fuel : " + response.getString("ExpFuel"));
                                } else {
                                    ll_gps.setVisibility(View.GONE);
                                    tv_gpskm.setText("");
                                    tv_gpskm.setText("");
                                }
                                // Clears the date so the user always picks it again through the
                                // pickers.
                                fuelEntryDateTime.setText("");
                                petroCardNo.setText(response.getString("petrocardnum"));
                                if (districtlist != null) {
                                    for (District at : districtlist) {
                                        // The district text is set before
                                        // getBunknamesInDistrict(1) because that method resolves
                                        // the district id from this text. The bunk name is written
                                        // right away, but bunklist fills only when that request
                                        // answers.
                                        if (at.getDistrictid().equals(vehicleDistrictId)) {
                                            district.setText(at.getDistrictname().trim());
                                            getBunknamesInDistrict(1);
                                            bunk.setText(response.getString("bunkname"));
                                            bunk.setTextColor(Color.RED);
                                            break;
                                        }
                                    }
                                }
                                loadingProgressDialog.dismiss();
                            } else if (response.getString("Status").equals("2")) {
                                loadingProgressDialog.dismiss();
                                showErrorAlert("Vehicle Not Found", "Please Contact Contoso Fleet .");
                            } else if (response.getString("Message").contains("Exception")) {
                                loadingProgressDialog.dismiss();
                                showErrorAlert(response.getString("Message"), "Please Contact Contoso Fleet .");
                            } else {
                                loadingProgressDialog.dismiss();
                                showErrorAlert("Server Error!", "Please Contact Contoso Fleet .");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadingProgressDialog.dismiss();
                            showErrorAlert(e.getMessage(), "Please Contact Contoso Fleet .");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                error.printStackTrace();
                loadingProgressDialog.dismiss();
                showErrorAlert("Exception", "No response from server,Please Contact Contoso Fleet .");
            }
        });
        // Adding request to requestQueue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

    }

    /**
     * Exact, case-sensitive comparison against districtlist. It returns the first match or -1, and
     * the index also lines up with districtId.
     */
    public int getIndex(String itemName) {
        for (int i = 0; i < districtlist.size(); i++) {
            District d = districtlist.get(i);
            if (itemName.equals(d.getDistrictname()))
                return i;
        }
        return -1;
    }

    /**
     * The same lookup against bunklist. Each bunk response replaces that list, so the result
     * depends on the most recent response to arrive.
     */
    public int getBunkIndex(String itemName) {
        for (int i = 0; i < bunklist.size(); i++) {
            Bunk d = bunklist.get(i);
            if (itemName.equals(d.getBunkName()))
                return i;
        }
        return -1;
    }

    /**
     * hasFocus is not checked, so each case runs both when the view gains focus and when it loses
     * it; for the pilot id this means a name lookup request each time an id is entered.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.cfeDateTime:
                fuelEntryDateTime.setText(dattim);
                break;

            case R.id.fepilotid:
                if (!isEmpty(pilotId))
                    getName(pilotId.getText().toString().trim());
                break;

            // getBunknamesInDistrict only queues a request, so the loop below reads the bunklist
            // left by an earlier response. When the new response arrives, its own handler installs
            // a fresh adapter.
            case R.id.feDistrict:
                bunk.setText("");
                getBunknamesInDistrict(1);
                ArrayList<String> arrayData = new ArrayList<>();
                bunkId.clear();
                if (bunklist != null && bunklist.size() > 0) {
                    for (Bunk at : bunklist) {
                        arrayData.add(at.getBunkName());
                        bunkId.add(at.getBunkId());
                    }

                    // Create the adapter to convert the array to views
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(FuelEntryActivity.this, android.R.layout.simple_list_item_1, arrayData);
                    bunk.setAdapter(adapter);
                    bunk.setThreshold(1);
                    bunk.setTextColor(Color.RED);
                }
                break;

            case R.id.cfeQuantity:
                // Empty text or a lone "." counts as 0. This branch writes the raw product, which
                // can carry a long binary fraction. Leaving unit price instead rounds with "%.2f",
                // so 10.5 and 97.3 give "1021.65".
                double q1 = getNumber(quantity);
                double up1 = getNumber(unitPrice);
                double a1 = q1 * up1;
                amount.setText(String.valueOf(a1));
                break;

            // String.format uses the default locale, so on a device whose locale writes a decimal
            // comma the amount text contains a comma.
            case R.id.cfeUnitPrice:
                double q = getNumber(quantity);
                double up = getNumber(unitPrice);
                double a = q * up;
                amount.setText(String.format("%.2f", a));
                break;
        }
    }

    /**
     * Posts the entered id and fills pilotName from the reply. An "EMT" reply clears the name and
     * puts focus back on pilotId. Every failure path dismisses the dialog and shows a toast.
     */
    private void getName(final String Id) {
        final ProgressDialog loadingProgressDialog = ProgressDialog.show(FuelEntryActivity.this, "Fetching Name", "Please wait...", false, false);
        loadingProgressDialog.setCancelable(false);
        loadingProgressDialog.setCanceledOnTouchOutside(false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, RemoteServer.GET_NAME_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (null != loadingProgressDialog && loadingProgressDialog.isShowing()) {
                            loadingProgressDialog.dismiss();
                        }
                        try {
                            if (TextUtils.isEmpty(response)) {
                                Toast.makeText(FuelEntryActivity.this, "Please Enter All Fields", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    JSONObject jsonObj = new JSONObject(response);
                                    // errorCode goes through String.valueOf, so a numeric 0 and
                                    // the string "0" both match. A missing key throws and shows
                                    // the generic toast.
                                    if ((String.valueOf(jsonObj.get("errorCode"))).equals("0")) {
                                        if (jsonObj.getString("Type").equals("EMT")) {
                                            Toast.makeText(FuelEntryActivity.this, "You have entered EMT Id.Please enter Pilot Id.", Toast.LENGTH_LONG).show();
                                            pilotId.requestFocus();
                                            pilotName.setText("");
                                        } else {
                                            pilotName.setText(jsonObj.getString("name"));
                                        }
                                    } else {
                                        pilotName.setText("");
                                        Toast.makeText(FuelEntryActivity.this, jsonObj.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    Toast.makeText(FuelEntryActivity.this, "Please Enter All Fields", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(FuelEntryActivity.this, "Please Enter All Fields", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != loadingProgressDialog && loadingProgressDialog.isShowing()) {
                    loadingProgressDialog.dismiss();
                }
                error.printStackTrace();
                Toast.makeText(FuelEntryActivity.this, "Please Enter All Fields", Toast.LENGTH_SHORT).show();
                Log.e("response Error", "onErrorResponse: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> postDataParams = new HashMap<>();
                // Both device_id and registration_id carry the same DeviceIdUtil value.
                postDataParams.put("user_id", PreferenceManager.getDefaultSharedPreferences(FuelEntryActivity.this).getString(Constants.uID, ""));
                postDataParams.put("id", Id);
                postDataParams.put("application_id", "10");
                postDataParams.put("device_id", DeviceIdUtil.getDeviceId(getApplicationContext()));
                postDataParams.put("registration_id", DeviceIdUtil.getDeviceId(getApplicationContext()));
                return postDataParams;
            }
        };

        // Each lookup goes on the app's one request queue. The timeout is 30 seconds per attempt,
        // with Volley's default retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    /**
     * Sends the same request and handles the reply in the same way as getName; only the progress
     * title differs.
     */
    private void getPilotName(final String pilotid) {
        final ProgressDialog loadingProgressDialog = ProgressDialog.show(FuelEntryActivity.this, "Fetching Pilot Name", "Please wait...", false, false);
        loadingProgressDialog.setCancelable(false);
        loadingProgressDialog.setCanceledOnTouchOutside(false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, RemoteServer.GET_NAME_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (null != loadingProgressDialog && loadingProgressDialog.isShowing()) {
                            loadingProgressDialog.dismiss();
                        }
                        try {
                            if (TextUtils.isEmpty(response)) {
                                Toast.makeText(FuelEntryActivity.this, "Please Enter All Fields", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    JSONObject jsonObj = new JSONObject(response);
                                    if ((String.valueOf(jsonObj.get("errorCode"))).equals("0")) {
                                        if (jsonObj.getString("Type").equals("EMT")) {
                                            Toast.makeText(FuelEntryActivity.this, "You have entered EMT Id.Please enter Pilot Id.", Toast.LENGTH_LONG).show();
                                            pilotId.requestFocus();
                                            pilotName.setText("");
                                        } else {
                                            pilotName.setText(jsonObj.getString("name"));
                                        }
                                    } else {
                                        pilotName.setText("");
                                        Toast.makeText(FuelEntryActivity.this, jsonObj.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    Toast.makeText(FuelEntryActivity.this, "Please Enter All Fields", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(FuelEntryActivity.this, "Please Enter All Fields", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != loadingProgressDialog && loadingProgressDialog.isShowing()) {
                    loadingProgressDialog.dismiss();
                }
                error.printStackTrace();
                Toast.makeText(FuelEntryActivity.this, "Please Enter All Fields", Toast.LENGTH_SHORT).show();
                Log.e("response Error", "onErrorResponse: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> postDataParams = new HashMap<>();
                postDataParams.put("user_id", PreferenceManager.getDefaultSharedPreferences(FuelEntryActivity.this).getString(Constants.uID, ""));
                postDataParams.put("id", pilotid);
                postDataParams.put("application_id", "10");
                postDataParams.put("device_id", DeviceIdUtil.getDeviceId(getApplicationContext()));
                postDataParams.put("registration_id", DeviceIdUtil.getDeviceId(getApplicationContext()));
                return postDataParams;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    /**
     * Text made only of whitespace counts as empty.
     */
    private boolean isEmpty(EditText etText) {
        return etText.getText().toString().trim().length() == 0;
    }

    /**
     * The number in a quantity or price field; empty text or a lone "." reads as 0.
     */
    private double getNumber(EditText etText) {
        try {
            return Double.valueOf(etText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Inclusive range check against the limits cached by getandsetAllValues. With MIN_ODO 45001
     * and MAX_ODO 45500, the readings 45001 and 45500 pass, while 45000 or 45501 open the range
     * dialog.
     */
    public boolean validateOdometerReading() {
        boolean valid = false;
        if (isEmpty(previousOdometer)) {
            Toast.makeText(this, "Please Enter Present Odometer Reading.", Toast.LENGTH_LONG).show();
            previousOdometer.requestFocus();
        } else {
            long minodo = Long.valueOf(sharedPreferences.getString(Constants.MIN_ODO, ""));
            long maxodo = Long.valueOf(sharedPreferences.getString(Constants.MAX_ODO, ""));
            long odo = Long.valueOf(previousOdometer.getText().toString().trim());
            if (minodo > odo) {
                showDialog("Present Odometer should be greater than or equal to " + minodo + " and less than or equal to " + maxodo);
                previousOdometer.requestFocus();
            } else if (maxodo < odo) {
                showDialog("Present Odometer should be greater than or equal to " + minodo + " and less than or equal to " + maxodo);
                previousOdometer.requestFocus();
            } else {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * With All checked, the district text is not checked at all, but the bunk text must still
     * match a name in bunklist exactly. Both lookups use the untrimmed text, so a trailing space
     * makes the match fail.
     */
    public boolean validateDistrictBunks() {
        boolean valid = false;
        if (getIndex(district.getText().toString()) == -1 && !chbxAll.isChecked()) {
            Toast.makeText(this, "Please Type District", Toast.LENGTH_SHORT).show();
        } else if (getBunkIndex(bunk.getText().toString()) == -1) {
            Toast.makeText(this, "Please Type Bunk Name", Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * The checks run in order and stop at the first failure. 19 is the length of yyyy-MM-dd
     * HH:mm:ss, so a date picked without a time, which is only 10 characters, fails here.
     */
    public boolean validateId() {
        boolean valid = false;
        if (isEmpty(fuelEntryDateTime)) {
            Toast.makeText(this, "Please Select Fuel Entry Date and Time.", Toast.LENGTH_LONG).show();
            fuelEntryDateTime.requestFocus();
        } else if (fuelEntryDateTime.getText().toString().trim().length() != 19) {
            showDialog("Please Select Fuel Entry Date and Time.");
            fuelEntryDateTime.requestFocus();
        } else if (isEmpty(pilotId)) {
            Toast.makeText(this, "Please Enter Pilot Id.", Toast.LENGTH_LONG).show();
            pilotId.requestFocus();
        } else if (isEmpty(billNo)) {
            Toast.makeText(this, "Please Enter bill Number.", Toast.LENGTH_LONG).show();
            billNo.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Empty text, a lone "." or 0, as the field starts, counts as not entered. A quantity equal to
     * the tank capacity passes; only a larger value is refused. The capacity key must hold a number.
     */
    public boolean validateQuantity() {
        boolean valid = false;
        if (getNumber(quantity) == 0) {
            Toast.makeText(this, "Please Enter Quantity.", Toast.LENGTH_LONG).show();
            quantity.requestFocus();
        } else {
            Double tankCapacity = Double.valueOf(sharedPreferences.getString(Constants.TANK_CAPACITY, ""));
            Double quntity = Double.valueOf(quantity.getText().toString().trim());
            if (tankCapacity < quntity) {
                showDialog("Vehicle Tank Capacity is " + tankCapacity + ". Please enter Quantity accordingly.");
            } else {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * isEmpty catches blank text, and getNumber then reads a lone "." as 0, which fails against
     * any positive minimum. The range is inclusive: with MIN_PRICE 90 and MAX_PRICE 110, both 90
     * and 110 pass.
     */
    public boolean validateUnitPrice() {
        boolean valid = false;
        if (isEmpty(unitPrice)) {
            Toast.makeText(this, "Please Enter Unit Price.", Toast.LENGTH_LONG).show();
            unitPrice.requestFocus();
        } else {
            double minp = Double.valueOf(sharedPreferences.getString(Constants.MIN_PRICE, ""));
            double maxp = Double.valueOf(sharedPreferences.getString(Constants.MAX_PRICE, ""));
            double price = getNumber(unitPrice);
            if (minp > price) {
                showDialog("Unit Price should be greater than or equal to " + minp + " and less than or equal to " + maxp);
                unitPrice.requestFocus();
            } else if (maxp < price) {
                showDialog("Unit Price should be greater than or equal to " + minp + " and less than or equal to " + maxp);
                unitPrice.requestFocus();
            } else {
                valid = true;
            }
        }
        return valid;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Null and empty lists get the same "No Data available." alert.
            case R.id.btnLast3FuelEntry:
                if (mFuelEntries != null) {
                    if (mFuelEntries.size() > 0) {
                        alertDialog = new AlertDialog.Builder(this);
                        View convertView = LayoutInflater.from(this).inflate(R.layout.fuelentry_list, null);
                        alertDialog.setView(convertView);
                        ListView lv = (ListView) convertView.findViewById(R.id.list);
                        Button btnHistory = (Button) convertView.findViewById(R.id.btnOk);
                        final AlertDialog alert = alertDialog.create();
                        btnHistory.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        });
                        alert.setTitle("Last Three Fuel Entry Details");
                        List<FuelEntry> list2 = new ArrayList<FuelEntry>();
                        // Copies at most the first three entries in the order the server sent
                        // them. With five entries, positions 0 to 2 are shown; with two entries,
                        // both are shown.
                        list2.addAll(mFuelEntries.subList(0, Math.min(3, mFuelEntries.size())));
                        FuelEntryAdapter myadapter = new FuelEntryAdapter(this, list2);
                        lv.setAdapter(myadapter);
                        alert.show();
                        // Styling runs after show because the title views it looks up exist only
                        // once the dialog is on screen.
                        brandAlertDialog(alert);
                    } else {
                        new AlertDialog.Builder(this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Alert")
                                .setMessage("No Data available.")
                                .setPositiveButton("OK", null).show();
                    }

                } else {
                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Alert")
                            .setMessage("No Data available.")
                            .setPositiveButton("OK", null).show();
                }
                break;

            // onDateSet replaces the field's text and onTimeSet appends to it. A complete value
            // therefore needs the date to be set before the time.
            case R.id.cfeDateTime:
                showTimePickerDialog(view);
                showDatePickerDialog(view);
                break;

            // bunklist has just been cleared and the request has not answered yet, so each branch
            // installs an empty adapter. The response handler in getBunknamesInDistrict then
            // replaces it with the fetched names.
            case R.id.febunkname:
                if (chbxAll.isChecked()) {
                    bunk.setText("");
                    bunklist.clear();
                    getBunknamesInDistrict(0);
                    ArrayList<String> arrayData = new ArrayList<>();
                    bunkId.clear();
                    for (Bunk at : bunklist) {
                        arrayData.add(at.getBunkName());
                        bunkId.add(at.getBunkId());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrayData);
                    bunk.setAdapter(adapter);
                    bunk.setThreshold(1);
                    bunk.setTextColor(Color.RED);
                } else {
                    bunk.setText("");
                    bunklist.clear();
                    getBunknamesInDistrict(1);
                    ArrayList<String> arrayData = new ArrayList<>();
                    bunkId.clear();
                    for (Bunk at : bunklist) {
                        arrayData.add(at.getBunkName());
                        bunkId.add(at.getBunkId());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrayData);
                    bunk.setAdapter(adapter);
                    bunk.setThreshold(1);
                    bunk.setTextColor(Color.RED);
                }
                break;

            case R.id.btnbillCamera:
                // Both checks have to pass. When permission is missing, the request is fired and
                // the user taps again after granting it.
                if (isDeviceSupportCamera() && isStoragePermissionGranted()) {
                    openCamera();
                }
                break;

            case R.id.btnFuelEntry:
                // Buttons take no focus in touch mode, so leaving unit price for Submit works the
                // amount out here.
                onFocusChange(unitPrice, false);
                // The validators short-circuit in this order: odometer, date and ids, district and
                // bunk, quantity, and unit price. Only the first failure shows its message.
                if (validateOdometerReading() && validateId() && validateDistrictBunks() && validateQuantity() && validateUnitPrice()) {
                    if (!isBillImageCaptured()) {
                        new AlertDialog.Builder(this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Error")
                                .setMessage("Bill Picture is not Captured. Please take Picture.")
                                .setPositiveButton("OK", null).show();
                    } else if (checkDates(fuelEntryDateTime.getText().toString().trim(), RemoteServer.getDateTime())) {
                        Toast.makeText(this, "Fuel Entry Date and Time Should be less than or equal to Today.", Toast.LENGTH_LONG).show();
                        fuelEntryDateTime.requestFocus();
                    } else if (!RemoteServer.isNetworkAvailable(this)) {
                        new AlertDialog.Builder(this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Error")
                                .setMessage("Network is not available.Please check network and try again later.")
                                .setPositiveButton("OK", null).show();
                    } else {
                        // Nothing is sent until the user confirms with Yes; No only closes the
                        // dialog and keeps the form.
                        new AlertDialog.Builder(this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Submitting Fuel Entry Details")
                                .setMessage(buildPreview() + "Are you sure you want to submit Fuel Entry Details?")
                                .setNegativeButton("No",null)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        submitFuelEntryDetails();
                                    }
                                }).show();
                    }
                }
                break;
        }

    }

    /**
     * Each line ends in a newline, and the last adds a blank line so the caller's question stands
     * apart. With All checked, the district line reads "All" instead of the typed text.
     */
    public String buildPreview() {
        StringBuffer sb = new StringBuffer();

        sb.append("Present Odometer Reading :- " + previousOdometer.getText().toString() + "\n");
        if(!chbxAll.isChecked())
        sb.append("District :- " + district.getText().toString() + "\n");
        else
            sb.append("District :- All \n");
        sb.append("Bunk Name :- " + bunk.getText().toString() + "\n");
        sb.append("Bill Number :- " + billNo.getText().toString() + "\n");
        sb.append("Quantity :- " + quantity.getText().toString() + "\n");
        sb.append("Unit Price :- " + unitPrice.getText().toString() + "\n \n");

        return sb.toString();
    }


    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }


    public void showTimePickerDialog(View v) {
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }

    /**
     * Static nested class, so it holds no activity reference and writes through the static
     * fuelEntryDateTime.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Opens at the current time, in 24-hour or 12-hour style by device setting. onTimeSet
            // always receives the hour as 0 to 23.
            return new TimePickerDialog(getActivity(), R.style.MySpinnerTimePickerStyle, this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            String hour, minutes;
            // Single digits get a leading zero, so 9:05 becomes " 09:05:00". It is appended after
            // a space to whatever the field already holds.
            if (String.valueOf(hourOfDay).length() == 1) {
                hour = "0" + hourOfDay;
            } else {
                hour = String.valueOf(hourOfDay);
            }
            if (String.valueOf(minute).length() == 1) {
                minutes = "0" + minute;
            } else {
                minutes = String.valueOf(minute);
            }
            fuelEntryDateTime.setText(fuelEntryDateTime.getText() + " " + hour + ":" + minutes + ":00");
        }
    }

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Opens on today's date in the device's calendar.
            return new DatePickerDialog(getActivity(), R.style.MySpinnerDatePickerStyle, this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            String date, monthNumber;
            // Day and month are padded to two digits. month arrives 0-based, so month 0 with day 5
            // gives "01" and "05", while month 11 gives "12" because "11" already has two digits.
            if (String.valueOf(day).length() == 1) {
                date = "0" + day;
            } else {
                date = String.valueOf(day);
            }
            if (String.valueOf(month).length() == 1) {
                monthNumber = "0" + (month + 1);
            } else {
                monthNumber = String.valueOf(month + 1);
            }
            // month is 0-based, so month 9 becomes 10 and must not get a leading zero
            if (String.valueOf(month).equals("9")) {
                monthNumber = "" + (month + 1);
            }
            fuelEntryDateTime.setText(year + "-" + monthNumber + "-" + date);
        }
    }


    /**
     * Returns true only when date1 is strictly later than date2; equal times give false. For
     * example, an entry at 10:30:00 against 10:00:00 on the same day gives compareTo below 0, so
     * the result is true. A parse failure is logged and returns whatever beforedate held from the
     * previous call, or false if there was none.
     */
    private boolean checkDates(String date1, String date2) {
        // The pattern matches what the pickers write, and both values are parsed in the device's
        // default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date cd1 = format.parse(date1);
            Date cd2 = format.parse(date2);
            int i = cd2.compareTo(cd1);
            if (i == 0) {
                beforedate = false;
            } else if (i < 0) {
                beforedate = true;
            } else {
                beforedate = false;
            }
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage());
        }
        return beforedate;
    }

    /**
     * Posts the form to SAVE_FUEL_ENTRY_URL on the app's request queue, with a 30-second timeout
     * per attempt.
     */
    public void submitFuelEntryDetails() {
        final ProgressDialog loadingProgressDialog = ProgressDialog.show(FuelEntryActivity.this, "Submitting Fuel Entry Details", "Please wait...", false, false);
        loadingProgressDialog.setCancelable(false);
        loadingProgressDialog.setCanceledOnTouchOutside(false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(FuelEntryActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                RemoteServer.SAVE_FUEL_ENTRY_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response.toString());
                        loadingProgressDialog.dismiss();
                        // A parse failure is only printed and leaves jsonObj null. The following
                        // get then throws a NullPointerException into the outer catch, which shows
                        // the exception alert.
                        org.json.simple.JSONObject jsonObj = null;
                        JSONParser parser = new JSONParser();
                        try {
                            try {
                                jsonObj = (org.json.simple.JSONObject) parser.parse(response);
                            } catch (org.json.simple.parser.ParseException ep) {
                                ep.printStackTrace();
                            }
                            // json-simple's get returns null for a missing key, so a missing field
                            // below throws on toString and also ends in the outer catch.
                            String fuelId = "0", kmpl = "0", benchmark = "0", message = "0";
                            String status = jsonObj.get("Status").toString();
                            if (status.equals("1")) {
                                fuelId = jsonObj.get("fuelentryID").toString();
                                kmpl = jsonObj.get("kmpl").toString();
                                benchmark = jsonObj.get("benchMarkKmpl").toString();
                                message = jsonObj.get("Message").toString();
                            } else if (status.equals("2")) {
                                message = jsonObj.get("Message").toString();
                            }
                            // On success the cached limits are blanked, and the alert's only
                            // button, OK, returns to the dashboard and closes this screen.
                            if (status.equals("1")) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString(Constants.FINAL_CURRENT_TIME, "");
                                editor.putString(Constants.MIN_ODO, "");
                                editor.putString(Constants.MAX_ODO, "");
                                editor.putString(Constants.FUEL_VEHICLE_ID, "");
                                editor.putString(Constants.BUNK_NAME, "");
                                editor.putString(Constants.PETRO_CARD_NO, "");
                                editor.putString(Constants.TANK_CAPACITY, "");
                                editor.putString(Constants.PREVIOUS_ODO, "");
                                editor.putString(Constants.MIN_PRICE, "");
                                editor.putString(Constants.MAX_PRICE, "");
                                editor.apply();
                                showAlert("Your Vehicle Fuel entry details submitted Successfully.\n", " Fuel Entry Id is  " + fuelId + ".\n kmpl is " + kmpl + ".\n benchMarkKmpl is " + benchmark + ".");
                            } else if (status.equals("2")) {
                                showErrorAlert("Error", message);
                            } else {
                                Toast.makeText(FuelEntryActivity.this, "Server Error.", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadingProgressDialog.dismiss();
                            showErrorAlert("Exception", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                loadingProgressDialog.dismiss();
                showErrorAlert("Exception", error.getMessage());
            }
        }
        ) {
            // Volley calls this when it builds the request body, so the fields are read at send
            // time rather than when Yes is tapped.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> postDataParams = new HashMap<>();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(FuelEntryActivity.this);
                postDataParams.put("vehicleNumber", sharedPreferences.getString(Constants.UN, ""));
                postDataParams.put("project", sharedPreferences.getString(Constants.VEH_TYPE, ""));
                postDataParams.put("FeDate", fuelEntryDateTime.getText().toString().trim());
                postDataParams.put("Billno", billNo.getText().toString().trim());
                postDataParams.put("Odo", previousOdometer.getText().toString().trim());
                // Card sends "1". Cash, or no choice at all, sends "2".
                String rbCd = "2";
                if (rbCard.isChecked()) {
                    rbCd = "1";
                }
                postDataParams.put("Paymode", rbCd);
                postDataParams.put("Qty", quantity.getText().toString().trim());
                postDataParams.put("Petrocardnum", petroCardNo.getText().toString().trim());
                postDataParams.put("unitPrice", unitPrice.getText().toString().trim());
                postDataParams.put("amount", amount.getText().toString().trim());
                postDataParams.put("PilotID", pilotId.getText().toString().trim());
                // A blank pilot name is sent as "MobileApp", and blank remarks further down are
                // sent as "0".
                if (TextUtils.isEmpty(pilotName.getText().toString().trim())) {
                    postDataParams.put("PilotName", "MobileApp");
                } else {
                    postDataParams.put("PilotName", pilotName.getText().toString().trim());
                }
                String rbCs = "2";
                if (rbYes.isChecked()) {
                    rbCs = "1";
                }
                postDataParams.put("Cardstatus", rbCs);
                String remarksText;
                if (TextUtils.isEmpty(remarks.getText().toString())) {
                    remarksText = "0";
                } else {
                    remarksText = remarks.getText().toString();
                }
                postDataParams.put("Remarks", remarksText);
                postDataParams.put("encodedImage", bsIm);
                String districtId = "0";
                // With All checked, the district is sent as "0". Otherwise both lookups rely on
                // validateDistrictBunks having matched the names before the confirmation dialog
                // opened.
                if (!chbxAll.isChecked()) {
                    districtId = districtlist.get(getIndex(district.getText().toString())).getDistrictid();
                }
                postDataParams.put("districtId", districtId);
                postDataParams.put("bunkId", bunklist.get(getBunkIndex(bunk.getText().toString())).getBunkId());
                return checkParams(postDataParams);
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    /**
     * Posts the text of an error alert along with the vehicle number, the app's versionName and
     * the device name. The reply is shown through showAlert, whose OK leaves the screen.
     */
    public void SubmitError(final String error) {
        final ProgressDialog loadingProgressDialog = ProgressDialog.show(FuelEntryActivity.this, "Submitting error", "Please wait...", false, false);
        loadingProgressDialog.setCancelable(false);
        loadingProgressDialog.setCanceledOnTouchOutside(false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(FuelEntryActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                RemoteServer.SAVE_ERROR,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response.toString());
                        loadingProgressDialog.dismiss();
                        org.json.simple.JSONObject jsonObj = null;
                        JSONParser parser = new JSONParser();
                        String message = "";
                        try {
                            try {
                                jsonObj = (org.json.simple.JSONObject) parser.parse(response);
                            } catch (org.json.simple.parser.ParseException ep) {
                                ep.printStackTrace();
                            }
                            // A parse failure leaves jsonObj null, so this get throws into the
                            // catch and shows the failure alert.
                            String status = jsonObj.get("Status").toString();
                            if (status.equals("1")) {
                                message = jsonObj.get("Message").toString();
                                showAlert(message, "Error submitted successfully with the transaction id : " + jsonObj.get("TxnId").toString());
                            } else {
                                message = jsonObj.get("Message").toString();
                                showAlert(message, "Error submitting failed, please contact Contoso Fleet Team");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadingProgressDialog.dismiss();
                            showAlert("Exception", "Error submitting failed, please contact Contoso Fleet Team");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                loadingProgressDialog.dismiss();
                showAlert("Exception", "Error submitting failed, please contact Contoso Fleet Team");
            }
        }
        ) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> postDataParams = new HashMap<>();
                postDataParams.put("vehicleNumber", PreferenceManager.getDefaultSharedPreferences(FuelEntryActivity.this).getString(Constants.UN, ""));
                postDataParams.put("ErrorMessage", error);
                postDataParams.put("Remarks", "remarks");
                postDataParams.put("Version", currentVersionName());
                postDataParams.put("Device", getDeviceName());
                return checkParams(postDataParams);
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    /**
     * Replaces null values with "", for example a null versionName or an unset bsIm, so no null
     * reaches the form body. Setting the value of an existing key does not change a HashMap's
     * structure, so the iteration over its entries is not disturbed.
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
     * Returns versionName, or "" if the package lookup fails.
     */
    public String currentVersionName() {
        String cVersion = "";
        PackageManager manager = getApplicationContext().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
            cVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return cVersion;
    }

    /**
     * The manufacturer is left out when the model already begins with it, case ignored.
     * Manufacturer "acme" with model "acme X1" gives "Acme X1", while "acme" with model "Z9" gives
     * "Acme Z9".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Only the first character changes; null or empty input returns "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(FuelEntryActivity.this, DashboardActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * message is the dialog text, and anothermsg appears below it in large red type. The dialog
     * closes only through OK, which opens the dashboard and finishes this screen.
     */
    public void showAlert(String message, String anothermsg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.DialogTheme);
        alert.setTitle("Vehicle No: " + vno);
        alert.setMessage(message);
        LinearLayout diagLayout = new LinearLayout(this);
        diagLayout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(anothermsg);
        text.setTextColor(Color.RED);
        text.setPadding(10, 10, 10, 10);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(20);
        diagLayout.addView(text);
        alert.setView(diagLayout);
        alert.setCancelable(false);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Intent intent = new Intent(FuelEntryActivity.this, DashboardActivity.class);
                startActivity(intent);
                finish();
            }
        });
        AlertDialog dialog = alert.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    public void showErrorAlert(final String message, final String anothermsg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.DialogTheme);
        // The title joins the vehicle number and the message with commas; for vno "X1" and message
        // "Server Error!" it reads ",Vehicle No: X1,Server Error!".
        alert.setTitle("," + "Vehicle No: " + vno + "," + message);
        alert.setMessage(message);
        LinearLayout diagLayout = new LinearLayout(this);
        diagLayout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(anothermsg);
        text.setTextColor(Color.RED);
        text.setPadding(10, 10, 10, 10);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(20);
        diagLayout.addView(text);
        alert.setView(diagLayout);
        alert.setCancelable(false);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Intent intent = new Intent(FuelEntryActivity.this, DashboardActivity.class);
                startActivity(intent);
                finish();
            }
        }).setNegativeButton("Share", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SubmitError(message + "," + anothermsg);
            }
        });
        AlertDialog dialog = alert.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Uses the framework AlertDialog rather than the support one. OK only closes it, which leaves
     * the form as it was so the field can be corrected.
     */
    public void showDialog(String messg) {
        final android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(FuelEntryActivity.this);
        alertDialogBuilder.setTitle("Vehicle No: " + vno);
        alertDialogBuilder.setMessage(messg).setCancelable(false)

                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Opens the app's store listing by package name through the market scheme, and falls back to a
     * web listing when no app handles that scheme.
     */
    public void showDialog_update(String messg) {
        final android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(FuelEntryActivity.this);
        alertDialogBuilder.setTitle("Update Required");
        alertDialogBuilder.setMessage(messg).setCancelable(false)

                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }

                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * flag 0 asks for the bunks of all districts by sending id "0". Any other flag sends the id of
     * the district whose name equals the trimmed district text. Unmatched text also sends "0", so
     * it behaves the same as flag 0.
     */
    public void getBunknamesInDistrict(int flag) {
        final ProgressDialog loadingProgressDialog = ProgressDialog.show(FuelEntryActivity.this, "Fetching Bunk Names", "Please wait...", false, false);
        loadingProgressDialog.setCancelable(false);
        loadingProgressDialog.setCanceledOnTouchOutside(false);
        String tag_json_obj = "json_obj_req";
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(FuelEntryActivity.this);
        String projecttype = sharedPreferences.getString(Constants.VEH_TYPE, "").trim();
        String selected = district.getText().toString().trim();
        String districtnum = "0";
        // Exact, case-sensitive name match, first hit wins; for example, text that matches no
        // district leaves districtnum at "0".
        for (District d : districtlist) {

            if (d.getDistrictname().equals(selected)) {
                districtnum = d.getDistrictid();
                break;
            }
        }
        if (flag == 0) {
            districtnum = "0";
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                RemoteServer.GET_BUNKNAMES_URL + "?districtid=" + districtnum + "&project=" + projecttype, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());
                        try {
                            // Status "1" replaces bunklist and rebuilds bunkId and the adapter
                            // together. Any other status only toasts and leaves the previous list
                            // in place.
                            if (response.getString("Status").equals("1")) {
                                bunklist.clear();
                                // get throws JSONException when bunkDetails is missing, and that
                                // exception is caught below, where it only dismisses the dialog.
                                if (response.get("bunkDetails") != null) {
                                    JSONArray array = new JSONArray(response.getJSONArray("bunkDetails").toString());
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj = array.getJSONObject(i);
                                        Bunk a = new Bunk();
                                        a.setBunkId(obj.optString("bunkid"));
                                        a.setBunkName(obj.optString("bunkname"));
                                        bunklist.add(a);
                                    }


                                    ArrayList<String> arrayData = new ArrayList<>();
                                    bunkId.clear();
                                    for (Bunk at : bunklist) {
                                        arrayData.add(at.getBunkName());
                                        bunkId.add(at.getBunkId());
                                    }

                                    // Create the adapter to convert the array to views
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(FuelEntryActivity.this, android.R.layout.simple_list_item_1, arrayData);
                                    bunk.setAdapter(adapter);
                                    bunk.setThreshold(1);
                                    bunk.setTextColor(Color.RED);

                                }
                                loadingProgressDialog.dismiss();
                            } else {
                                Toast.makeText(FuelEntryActivity.this, "Server Error.", Toast.LENGTH_LONG).show();
                                loadingProgressDialog.dismiss();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadingProgressDialog.dismiss();
                        }
                    }

                }, new Response.ErrorListener() {
            // Network failures only dismiss the dialog, so the bunk suggestions stay as they were.
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                loadingProgressDialog.dismiss();
            }

        });
        // Adding request to requestQueue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * Non-static inner class, so each instance is tied to this activity.
     */
    public class DecimalDigitsInputFilter implements InputFilter {
        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            // For (10, 2) the pattern becomes "[0-9]{0,9}+((\.[0-9]{0,1})?)||(\.)?". The
            // possessive {0,9}+ takes up to nine digits, an optional point may follow with at most
            // one digit, and the empty and lone-point alternatives let an empty field or "."
            // through.
            mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Tests dest, the text before this edit, not the result. An edit is kept when the
            // existing text fits, which lets the field reach one character past the pattern. For
            // example, "12.3" fits, so typing 4 gives "12.34", but "12.34" does not fit, so the
            // next digit is replaced by "" and dropped.
            Matcher matcher = mPattern.matcher(dest);
            if (!matcher.matches()) {
                return "";
            }
            return null;

        }


    }

    /**
     * Colours the title and the divider by looking up framework view ids by name. A missing id or
     * view raises an exception here, which is caught and printed, and the dialog keeps its default
     * look.
     */
    public static void brandAlertDialog(AlertDialog dialog) {
        try {
            Resources resources = dialog.getContext().getResources();

            int color = resources.getColor(R.color.themecolor);

            int alertTitleId = resources.getIdentifier("alertTitle", "id", "android");
            TextView alertTitle = (TextView) dialog.getWindow().getDecorView().findViewById(alertTitleId);
            alertTitle.setTextColor(resources.getColor(R.color.themecolor));

            int titleDividerId = resources.getIdentifier("titleDivider", "id", "android");
            View titleDivider = dialog.getWindow().getDecorView().findViewById(titleDividerId);
            titleDivider.setBackgroundColor(color);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
