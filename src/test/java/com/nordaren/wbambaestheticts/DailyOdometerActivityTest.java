/*
 * Exercises the daily odometer screen. It checks that the day's start and end readings show
 * according to what the server holds, and that the reading photo is taken and encoded for upload.
 * It also covers submitting a day start and a day end, and the checks that refuse a submit. A
 * BitmapFactory shadow is installed for the whole class, and before each test storage permission
 * and the camera feature are granted. The helpers sign in and open the screen, answer the camera
 * request by writing a PNG to the file the capture intent names, and post earlier readings
 * straight to the save endpoint.
 */
package com.nordaren.wbambaestheticts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordaren.wbambaestheticts.activities.DailyOdometerActivity;
import com.nordaren.wbambaestheticts.activities.DashboardActivity;
import com.nordaren.wbambaestheticts.util.RemoteServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DailyOdometerActivityTest.DeviceBitmapFactory.class)
public class DailyOdometerActivityTest extends FleetTestBase {
    private DailyOdometerActivity activity;

    @Before
    public void grantCameraAndStorage() {
        // Granting storage and the camera feature lets the camera button reach the capture intent;
        // the camera test takes them back itself to reach the other paths.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    private DailyOdometerActivity open(String vehicle, String project) throws Exception {
        signIn(vehicle, project);
        activity = Robolectric.setupActivity(DailyOdometerActivity.class);
        // Opening shows a dialog while the day's readings load, so the helper waits until the
        // latest dialog exists and is no longer showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * On a device BitmapFactory.decodeResource answers null for an id that names no resource;
     * Robolectric's legacy shadow throws instead. This restores the device's answer.
     */
    @Implements(BitmapFactory.class)
    public static class DeviceBitmapFactory extends ShadowBitmapFactory {
        /**
         * This delegates to the normal shadow and only turns its NotFoundException into null, so
         * any resource that exists still decodes as before.
         */
        @Implementation
        protected static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
            try {
                return ShadowBitmapFactory.decodeResource(res, id, options);
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }
    }

    /**
     * A blank 280 by 210 PNG made with plain Java imaging. It serves both as the camera's output
     * file and as the picture of an earlier reading.
     */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(280, 210, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Camera stand-in: writes a picture at the requested output file and returns OK. */
    private void takePhoto() throws Exception {
        // receiveResult passes the result to onActivityResult with the request code of the capture
        // intent, after startCamera has already written the picture.
        shadowOf(activity).receiveResult(startCamera(), Activity.RESULT_OK, new Intent());
    }

    private Intent startCamera() throws Exception {
        activity.findViewById(R.id.btnOdometerCamera).performClick();
        // The click must have started an activity for result; if the camera path was refused, this
        // fails with a null.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The screen picks the photo's location through EXTRA_OUTPUT, so the file has to exist at
        // that path before the result is delivered.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(Path.of(output.getPath()), png());
        return capture;
    }

    /** Records a reading the way an earlier submit from the app did. */
    private void recordedEarlier(String vehicle, String odo) throws Exception {
        // The URL is opened directly, and the JVM proxy settings from FleetTestBase send it to the
        // StubServer, just as they do the app's own requests.
        HttpURLConnection c = (HttpURLConnection) new URL(RemoteServer.SAVE_ODOMETER102_URL).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The body is form-encoded. The Base64 text of the picture is URL-encoded because it
            // can hold plus, slash and equals signs.
            out.write(("vehicleNo=" + vehicle + "&odoType=1&odo=" + odo + "&odoImage="
                    + URLEncoder.encode(java.util.Base64.getEncoder().encodeToString(png()), "UTF-8"))
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Asking for the response code sends the request and confirms the server accepted it.
        assertEquals(200, c.getResponseCode());
    }

    private void submit(String reading) {
        ((EditText) activity.findViewById(R.id.odometer)).setText(reading);
        activity.findViewById(R.id.btnOdometerReading).performClick();
    }

    private void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the Yes click queued on the main looper before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String alertMessage() {
        // Reads the message of whichever dialog came last, so it must be called straight after the
        // step that shows it.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void todaysReadingsShowByStatus() throws Exception {
        open("TS09AB1962", "1962");
        // With nothing recorded today, neither reading block shows, and the photo block stays
        // available.
        assertEquals(View.GONE, visibility(R.id.ll_start_odo));
        assertEquals(View.GONE, visibility(R.id.ll_end_odo));
        assertEquals(View.VISIBLE, visibility(R.id.ll_take_pic));

        // One earlier reading counts as the day start. Its block shows the value and capture time,
        // and the photo block stays because the end is still needed.
        recordedEarlier("TS09AB1962", "45010");
        open("TS09AB1962", "1962");
        assertEquals(View.VISIBLE, visibility(R.id.ll_start_odo));
        assertEquals(View.GONE, visibility(R.id.ll_end_odo));
        assertEquals(View.VISIBLE, visibility(R.id.ll_take_pic));
        assertEquals("Start ODO : 45010", text(R.id.tv_st_odo));
        // Only the date part is compared, since the recorded time and this call's time differ in
        // their seconds.
        assertTrue(text(R.id.tv_st_time).startsWith("Capture time : " + RemoteServer.getDateTime().substring(0, 10)));
        ImageView startPicture = activity.findViewById(R.id.iv_start_odo);
        // The start picture loads asynchronously, so the test waits for it instead of reading it
        // at once.
        waitFor(() -> startPicture.getDrawable() != null);

        // A second reading is the day end. With both readings present, the photo block hides.
        recordedEarlier("TS09AB1962", "45090");
        open("TS09AB1962", "1962");
        assertEquals(View.VISIBLE, visibility(R.id.ll_start_odo));
        assertEquals(View.VISIBLE, visibility(R.id.ll_end_odo));
        assertEquals(View.GONE, visibility(R.id.ll_take_pic));
        assertEquals("End Odo : 45090", text(R.id.tv_end_odo));
    }

    @Test
    public void photoIsShownAndEncodedWithItsTimeStamp() throws Exception {
        open("TS09AB1962", "1962");
        takePhoto();
        ImageView shown = activity.findViewById(R.id.captureOdometerImage);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertNotNull(shown.getDrawable());
        // the PNG is the one-seventh copy that drawTextToBitmap stamped, not the picture shown
        BufferedImage encoded = encodedPicture(activity);
        // The taken picture is 280 by 210, and 280 / 7 = 40 while 210 / 7 = 30.
        assertEquals(40, encoded.getWidth());
        assertEquals(30, encoded.getHeight());
    }

    @Test
    public void photoTakenWhileTheScreenIsRecreatedStillArrives() throws Exception {
        signIn("TS09AB1962", "1962");
        // The controller is kept so that the same screen can be recreated part way through the
        // capture.
        ActivityController<DailyOdometerActivity> screen = Robolectric.buildActivity(DailyOdometerActivity.class).setup();
        activity = screen.get();
        startCamera();
        activity = screen.recreate().get();
        // The result intent is empty, so the new instance can only find the picture if the output
        // path survives recreation; a width of 40 shows that it did.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent());
        assertEquals(40, encodedPicture(activity).getWidth());
    }

    @Test
    public void dayStartThenDayEndAreStoredAndForwardedToTracking() throws Exception {
        open("TS09AB1962", "1962");
        takePhoto();
        submit("45020");
        answerYes();
        // The screen finishes once the save has been answered, and only then is the toast from the
        // forwarding checked.
        waitFor(activity::isFinishing);
        assertEquals("Day start ODO 45020 of TS09AB1962 received", ShadowToast.getTextOfLatestToast());
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Reopening shows the start stored a moment ago, so the next submit counts as the day end.
        open("TS09AB1962", "1962");
        assertEquals("Start ODO : 45020", text(R.id.tv_st_odo));
        takePhoto();
        submit("45100");
        answerYes();
        waitFor(activity::isFinishing);
        assertEquals("Day end ODO 45100 of TS09AB1962 received", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forwardingFollowsTheProject() throws Exception {
        // A vehicle of project 102 receives the same forwarded confirmation as one of project
        // 1962.
        open("TS09CD0102", "102");
        takePhoto();
        submit("30010");
        answerYes();
        waitFor(activity::isFinishing);
        assertEquals("Day start ODO 30010 of TS09CD0102 received", ShadowToast.getTextOfLatestToast());

        // The reset makes the count below cover only this vehicle's submit.
        ShadowToast.reset();
        open("TS09EF0108", "108");
        takePhoto();
        submit("20010");
        answerYes();
        waitFor(activity::isFinishing);
        // For project 108 exactly one toast shows, the save confirmation, and no forwarded message
        // follows it.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Day start odometer 20010 saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitIsRefusedWithoutReadingPhotoOrNetworkAndBelowTheLastReading() throws Exception {
        open("TS09AB1962", "1962");
        submit("");
        // The checks run in a fixed order: reading first, then picture, then network. Each one
        // refuses with an alert and sends nothing.
        assertEquals("Odometer Reading not entered. Please enter Odometer Reading.", alertMessage());
        submit("45020");
        assertEquals("Odometer Reading Picture is not Captured. Please take Picture.", alertMessage());
        takePhoto();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that it can be restored after the no-network check.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        submit("45020");
        assertEquals("Network is not available.Please check network and try again later.", alertMessage());

        // The server now holds 45050, which is above the reading about to be sent.
        recordedEarlier("TS09AB1962", "45050");
        shadowOf(cm).setActiveNetworkInfo(connected);
        submit("45020");
        answerYes();
        // This refusal comes from the server after Yes, shown as a toast, and the screen stays
        // open so the reading can be corrected.
        waitFor(() -> "Odometer reading 45020 is below the last reading 45050".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cameraNeedsTheFeatureAndStoragePermission() throws Exception {
        open("TS09AB1962", "1962");
        // Without the camera feature, the click only shows a toast and starts nothing.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        activity.findViewById(R.id.btnOdometerCamera).performClick();
        assertEquals("Sorry! Your device doesn't support camera", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btnOdometerCamera).performClick();
        // the permission is asked for instead of the camera
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Only the permission request was started, and no capture intent follows it.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void deniedStorageIsAskedAgainOnlyWhileThePromptShows() throws Exception {
        open("TS09AB1962", "1962");
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        // With the rationale flag false, the denial leads to no new request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], false);
        activity.onRequestPermissionsResult(1, storage, denied);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        // With the rationale flag true, the same denial asks for the permission again.
        activity.onRequestPermissionsResult(1, storage, denied);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
