/*
 * Lets a signed-in user change their password. onCreate binds three password fields and the Change
 * button. onClick validates the entries in a fixed order and, when the network is up,
 * changePassword posts the old and new passwords through the app's Volley queue. The reply arrives
 * on the listener callbacks, which first dismiss the blocking progress dialog. They then either
 * show a success dialog that leads to DashboardActivity or show the server's error text. The Back
 * key also goes to DashboardActivity rather than to the screen below.
 */
package com.nordaren.wbambaestheticts.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nordaren.wbambaestheticts.AppController;
import com.nordaren.wbambaestheticts.R;
import com.nordaren.wbambaestheticts.data.Constants;
import com.nordaren.wbambaestheticts.util.DeviceIdUtil;
import com.nordaren.wbambaestheticts.util.RemoteServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click listener, so the single onClick handles the button, and only btnChange is
 * routed there.
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener{
    private EditText oldpassword;
    private EditText newpassword;
    private EditText confirmpassword;
    private Button btnUpdatePassword;
    /**
     * Anchor for the Snackbar messages that report server errors and response parsing failures.
     */
    private CoordinatorLayout mCoordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwd);
        oldpassword = (EditText) findViewById(R.id.etoldpassword);
        newpassword = (EditText) findViewById(R.id.etnewpassword);
        confirmpassword = (EditText) findViewById(R.id.etcpassword);
        btnUpdatePassword = (Button) findViewById(R.id.btnChange);

        mCoordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorLayout1);

        btnUpdatePassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Checks stop at the first failure, so the user sees one error at a time, in this order:
        // old password empty, new empty, confirm empty, mismatch, then too short.
        switch (v.getId()) {
            case R.id.btnChange:
                String oldPassword = oldpassword.getText().toString().trim();
                String newPassword;
                String cPassword;
                // Emptiness is judged on the field's raw length before trimming, while the value
                // later sent is the trimmed string.
                if (oldpassword.length() == 0) {
                    oldpassword.setError("Please Enter Your Old Password");
                    oldpassword.requestFocus();
                } else {
                    newPassword = newpassword.getText().toString().trim();
                    if (newpassword.length() == 0) {
                        newpassword.setError("Please Enter Your New Password");
                        newpassword.requestFocus();
                    } else {
                        cPassword = confirmpassword.getText().toString().trim();
                        if (confirmpassword.length() == 0)
                        {
                            confirmpassword.setError("Please Confirm Your New Password");
                            confirmpassword.requestFocus();
                        }
                        else if (!newPassword.equals(cPassword))
                        {
                            // On a mismatch both new-password fields are wiped, so "abc123"
                            // against "abc124" leaves both empty and puts focus back on the
                            // new-password field for a fresh entry.
                            confirmpassword.getText().clear();
                            newpassword.getText().clear();
                            newpassword.requestFocus();
                            newpassword.setError("Please ensure that New Password and Confirm Password should be same");
                        }
                        else if (newPassword.length() < 6) {
                            // Length is tested only after the match test, so a matching short pair
                            // such as "abc" and "abc" lands here; the minimum is 6 characters of
                            // the trimmed text, and both fields are cleared.
                            confirmpassword.getText().clear();
                            newpassword.getText().clear();
                            newpassword.requestFocus();
                            newpassword.setError("New Password length should be atleast 6 alphanumeric Characters");
                        } else if (cPassword.length() < 6) {
                            confirmpassword.getText().clear();
                            newpassword.getText().clear();
                            confirmpassword.requestFocus();
                            confirmpassword.setError("New Password length should be atleast 6 alphanumeric Characters");
                        } else {
                            // Connectivity is checked only after every field passes, so an offline
                            // user still sees field errors first; when offline nothing is sent and
                            // OK just closes the dialog.
                            if (!RemoteServer.isNetworkAvailable(getApplicationContext())) {
                                new AlertDialog.Builder(this).setIcon(
                                        android.R.drawable.ic_dialog_alert)
                                        .setTitle("Info")
                                        .setMessage(
                                                "Network is not available.Please check network and try again later.")
                                        .setPositiveButton("OK", null).show();
                            } else {
                                changePassword(oldPassword, newPassword);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Queues the request and returns at once; every outcome is handled later in the listeners, and
     * both listeners close the progress dialog before doing anything else.
     */
    private void changePassword(String oPwd, final String nPwd) {
        // A non-cancelable modal dialog keeps the user from pressing Change again while the
        // request is in flight.
        final ProgressDialog loadingProgressDialog = ProgressDialog.show(ChangePwdActivity.this, "Changing Password", "Please wait...", false, false);
        loadingProgressDialog.setCancelable(false);
        loadingProgressDialog.setCanceledOnTouchOutside(false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, RemoteServer.CHANGEPWD_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
                            loadingProgressDialog.dismiss();
                        }
                        try {
                            // An empty body is reported with a Toast, unlike parse failures, which
                            // use the Snackbar below.
                            if (TextUtils.isEmpty(response)) {
                                Toast.makeText(ChangePwdActivity.this, "Internet Error", Toast.LENGTH_SHORT).show();

                            } else {

                                JSONObject jsonObj = new JSONObject(response);
                                // error_code must be the JSON string "0". A numeric 0 makes this
                                // cast throw ClassCastException, and a missing key throws
                                // JSONException; both end in the catch as "Internet Error".
                                if (((String) jsonObj.get("error_code")).equals("0")) {
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(ChangePwdActivity.this, R.style.AlertDialogTheme);
                                    builder1.setTitle("Change Password");
                                    builder1.setMessage("Your Password Updated Successfully!!");
                                    // Not cancelable, so the only way out is OK, which opens
                                    // DashboardActivity and finishes this activity so that Back
                                    // does not return here.
                                    builder1.setCancelable(false);
                                    builder1.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            Intent intent = new Intent(ChangePwdActivity.this, DashboardActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                    AlertDialog alert11 = builder1.create();
                                    alert11.show();
                                } else {
                                    // Any code other than "0" shows the server's error_info text;
                                    // if that key is absent, getString throws and the catch shows
                                    // the generic message instead.
                                    Snackbar.make(mCoordinatorLayout, jsonObj.getString("error_info"), Snackbar.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Snackbar.make(mCoordinatorLayout, "Internet Error", Snackbar.LENGTH_LONG).show();
                        }
                    }
                }, //Create an error listener to handle errors appropriately.
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
                            loadingProgressDialog.dismiss();
                        }
                        error.printStackTrace();
                        // Network failures, timeouts that outlast the retries and HTTP error
                        // statuses all arrive here and show the same Toast; details go only to the
                        // log.
                        Toast.makeText(ChangePwdActivity.this, "Internet Error", Toast.LENGTH_SHORT).show();
                        Log.e("response Error", "onErrorResponse: " + error.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                //here we pass params
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the request body, so the user name is read
                // from preferences at send time, and an empty string is sent if none is stored.
                SharedPreferences settings = PreferenceManager
                        .getDefaultSharedPreferences(ChangePwdActivity.this);
                params.put("user_name", settings.getString(Constants.UN,""));
                params.put("application_id","8");
                params.put("device_id", DeviceIdUtil.getDeviceId(getApplicationContext()));
                // registration_id carries the same device id value as device_id.
                params.put("registration_id", DeviceIdUtil.getDeviceId(getApplicationContext()));
                params.put("old_pwd", oPwd);
                params.put("new_pwd", nPwd);
                return params;
            }
        };
        // A 30-second initial timeout, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag change_pwd labels this request inside the shared queue.
        AppController.getInstance().addToRequestQueue(stringRequest, "change_pwd");
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity; the Dashboard intent then uses
        // CLEAR_TOP, so an existing Dashboard in the task is brought forward and anything above it
        // is closed.
        super.onBackPressed();
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
