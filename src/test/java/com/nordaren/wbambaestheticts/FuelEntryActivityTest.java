/*
 * Runs the fuel entry screen against the StubServer. It covers what opening loads, the district
 * and bunk pickers, the pilot lookup, and the date and time pickers. It also covers the amount
 * arithmetic, the year, month and day spinners, the bill photo, a full submit and each check that
 * refuses one, the last three entries and the update dialog. open() signs in and waits until the
 * bunk field has an adapter. Results are read from views, toasts and the text of the latest
 * dialog, and dialog buttons are pressed through press(), which handles both support and framework
 * AlertDialogs.
 */
package com.nordaren.wbambaestheticts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordaren.wbambaestheticts.activities.DashboardActivity;
import com.nordaren.wbambaestheticts.activities.FuelEntryActivity;
import com.nordaren.wbambaestheticts.data.Constants;
import com.nordaren.wbambaestheticts.util.RemoteServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;

@RunWith(RobolectricTestRunner.class)
public class FuelEntryActivityTest extends FleetTestBase {
    private FuelEntryActivity activity;

    @Before
    public void grantCameraAndStorage() {
        // Both storage permissions and the camera feature are granted, so the bill camera reaches
        // the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    /** Opens the screen and waits for its details and the bunks of the vehicle's district. */
    private void open(String vehicle, String project) throws Exception {
        signIn(vehicle, project);
        activity = Robolectric.setupActivity(FuelEntryActivity.class);
        // The bunk adapter is only set once the vehicle's details and its district's bunks have
        // both answered, so waiting on it covers both requests.
        waitFor(() -> bunk().getAdapter() != null);
    }

    private EditText edit(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private AutoCompleteTextView bunk() {
        return activity.findViewById(R.id.febunkname);
    }

    /**
     * Joins the adapter's items with commas, which is the form the assertions compare against.
     */
    private static String items(android.widget.Adapter adapter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(i == 0 ? "" : ",").append(adapter.getItem(i));
        }
        return sb.toString();
    }

    /** Every text the latest dialog shows, title, message and its own views, one per line. */
    private static String dialogText() {
        StringBuilder sb = new StringBuilder();
        // Walking from the decor view reaches the title, the message and any custom layout the
        // dialog holds.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Buttons are TextViews too, so they are left out explicitly, and hidden views are skipped
        // as well. Only text a user could read is collected.
        if (v instanceof TextView && !(v instanceof Button) && v.isShown()) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private static void press(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The screen shows both support and framework alert dialogs, and the two share no
        // getButton method, so the type is checked first.
        Button b = d instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which);
        b.performClick();
        // Runs whatever the click posted before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Camera stand-in: answers the capture with a thumbnail in the "data" extra. */
    private void takeBillPhoto() {
        activity.findViewById(R.id.btnbillCamera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Unlike the odometer camera, this answer carries the thumbnail in the data extra. Its 32
        // by 24 size lets the encoded picture be checked.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888)));
    }

    private void fillForm(String odo, String billNo) {
        edit(R.id.prevodo).setText(odo);
        // Today's date at midnight is neither in the future nor badly formed, so the date checks
        // pass.
        edit(R.id.cfeDateTime).setText(RemoteServer.getDateTime().substring(0, 10) + " 00:00:00");
        edit(R.id.fepilotid).setText("P100");
        edit(R.id.billNo).setText(billNo);
        edit(R.id.cfeQuantity).setText("50");
        edit(R.id.cfeUnitPrice).setText("100");
        // This is the quantity times the unit price: 50 × 100 = 5000.00.
        edit(R.id.cfeAmount).setText("5000.00");
    }

    private void submit() {
        activity.findViewById(R.id.btnFuelEntry).performClick();
        // Idling lets dialogs and toasts raised by the click appear before they are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openShowsTheVehicleAndPreselectsItsDistrictAndBunk() throws Exception {
        open("TS09AB1962", "1962");
        assertEquals("Vehicle Number :- TS09AB1962", text(R.id.vehicleNumber));
        // This is the server's last reading, and the accepted range in the checks test starts one
        // above it.
        assertEquals("Last Odometer Reading :- 45000", text(R.id.lastodo));
        assertEquals("PC19620001", text(R.id.petrocardno));
        assertEquals("Hyderabad", text(R.id.feDistrict));
        assertEquals("Ameerpet Fuels", text(R.id.febunkname));
        assertEquals("Ameerpet Fuels,Kukatpally Fuels", items(bunk().getAdapter()));
        // Project 1962 shows the GPS row, while the project 102 vehicle opened below hides it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_gps).getVisibility());
        assertEquals("GPS KMS : 0", text(R.id.tv_gpskm));
        assertEquals("Exp Fuel : 0.00", text(R.id.tv_expfuel));

        open("TS09CD0102", "102");
        assertEquals("Warangal", text(R.id.feDistrict));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_gps).getVisibility());
    }

    @Test
    public void unknownVehicleOrNoServerGivesTheirAlerts() throws Exception {
        // A vehicle number the server does not know.
        signIn("TS00XX0000", "1962");
        activity = Robolectric.setupActivity(FuelEntryActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertTrue(dialogText().contains("Vehicle Not Found"));

        // With the server stopped, the load gets no answer, and an alert saying so replaces the
        // vehicle's details.
        server.stop();
        activity = Robolectric.setupActivity(FuelEntryActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && dialogText().contains("No response from server"));
    }

    @Test
    public void bunksFollowThePickedDistrictOrAll() throws Exception {
        open("TS09AB1962", "1962");
        AutoCompleteTextView district = activity.findViewById(R.id.feDistrict);
        district.setText("Warangal");
        // The item listener is called directly, the way a real pick would call it.
        district.getOnItemClickListener().onItemClick(null, null, 1, 1);
        // Idling a second of main-looper time lets delayed work from the pick run before the bunk
        // list is awaited.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        waitFor(() -> items(bunk().getAdapter()).equals("Hanamkonda Fuels"));
        // Picking another district clears the bunk chosen for the old one.
        assertEquals("", text(R.id.febunkname));

        ((CheckBox) activity.findViewById(R.id.allcheckBox)).setChecked(true);
        // Checking All loads every bunk, three of them across both districts, and clears the
        // district.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        waitFor(() -> bunk().getAdapter().getCount() == 3);
        assertEquals("", text(R.id.feDistrict));

        ((CheckBox) activity.findViewById(R.id.allcheckBox)).setChecked(false);
        district.setText("Hyderabad");
        // With All unchecked and a district typed, clicking the bunk field reloads only that
        // district's bunks.
        bunk().performClick();
        waitFor(() -> items(bunk().getAdapter()).equals("Ameerpet Fuels,Kukatpally Fuels"));
    }

    @Test
    public void pilotIdLooksTheNameUp() throws Exception {
        open("TS09AB1962", "1962");
        EditText pilotId = edit(R.id.fepilotid);
        pilotId.setText("P100");
        // The lookup runs when the field loses focus, so the listener is called with false.
        pilotId.getOnFocusChangeListener().onFocusChange(pilotId, false);
        waitFor(() -> text(R.id.fepilotname).equals("Ravi Kumar"));

        pilotId.setText("E200");
        pilotId.getOnFocusChangeListener().onFocusChange(pilotId, false);
        // An id that belongs to the other staff role is refused, and the name field stays empty.
        waitFor(() -> "You have entered EMT Id.Please enter Pilot Id.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(R.id.fepilotname));

        pilotId.setText("X9");
        pilotId.getOnFocusChangeListener().onFocusChange(pilotId, false);
        // An id the server does not know gives its own message, naming the id.
        waitFor(() -> "No staff member has the id X9".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void dateThenTimePickersWriteTheEntryTime() throws Exception {
        open("TS09AB1962", "1962");
        activity.findViewById(R.id.cfeDateTime).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One click shows both pickers under their fragment tags; the date is confirmed first,
        // then the time.
        DatePickerDialog date = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        TimePickerDialog time = (TimePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("timePicker")).getDialog();
        // The month argument is zero-based, so 9 is written as month 10.
        date.updateDate(2026, 9, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        time.updateTime(9, 7);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picked date and time are joined, with the seconds written as 00.
        assertEquals("2026-10-05 09:07:00", text(R.id.cfeDateTime));
    }

    @Test
    public void amountIsQuantityTimesUnitPriceAndDecimalsAreLimited() throws Exception {
        open("TS09AB1962", "1962");
        EditText quantity = edit(R.id.cfeQuantity), unitPrice = edit(R.id.cfeUnitPrice);
        quantity.setText("10.5");
        unitPrice.setText("97.3");
        // The amount is recomputed when either field loses focus: 10.5 × 97.3 = 1021.65.
        unitPrice.getOnFocusChangeListener().onFocusChange(unitPrice, false);
        assertEquals("1021.65", text(R.id.cfeAmount));
        quantity.setText("4");
        quantity.getOnFocusChangeListener().onFocusChange(quantity, false);
        // 4 × 97.3 = 389.2. The amount is not padded to two decimals.
        assertEquals("389.2", text(R.id.cfeAmount));
        // a cleared field or a lone "." counts as 0
        quantity.setText("");
        quantity.getOnFocusChangeListener().onFocusChange(quantity, false);
        // An empty quantity counts as 0, and the result is written as 0.0.
        assertEquals("0.0", text(R.id.cfeAmount));
        unitPrice.setText(".");
        unitPrice.getOnFocusChangeListener().onFocusChange(unitPrice, false);
        // A lone "." as the unit price also counts as 0, but here the result is written as 0.00.
        assertEquals("0.00", text(R.id.cfeAmount));

        quantity.setText("123.4");
        // append goes through the field's input filtering, so a third decimal digit is refused:
        // 123.4 takes the 5 and drops the 6.
        quantity.append("5");
        quantity.append("6");
        assertEquals("123.45", quantity.getText().toString());
    }

    @Test
    public void yearMonthAndDaySpinnersFillInTurn() throws Exception {
        open("TS09AB1962", "1962");
        Spinner year = activity.findViewById(R.id.spn_year);
        Spinner month = activity.findViewById(R.id.spn_month);
        Spinner day = activity.findViewById(R.id.spn_date);
        // A prompt item comes first, followed by the five years.
        assertEquals("--year--,2019,2020,2021,2022,2023", items(year.getAdapter()));
        // The month spinner has no adapter until a year is picked.
        assertEquals(null, month.getAdapter());
        year.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Twelve months plus the prompt.
        assertEquals(13, month.getAdapter().getCount());
        // Each pair is a month position and its day count. February gives 29 because position 2
        // picked 2020.
        int[][] monthDays = {{1, 31}, {2, 29}, {4, 30}, {12, 31}};
        for (int[] md : monthDays) {
            month.setSelection(md[0]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("--day--", day.getAdapter().getItem(0));
            // The day count plus the prompt item.
            assertEquals(md[1] + 1, day.getAdapter().getCount());
        }
    }

    @Test
    public void billPhotoThumbnailIsShownAndEncoded() throws Exception {
        open("TS09AB1962", "1962");
        takeBillPhoto();
        ImageView bill = activity.findViewById(R.id.capturebillImage);
        assertEquals(View.VISIBLE, bill.getVisibility());
        assertTrue(bill.getDrawable() != null);
        BufferedImage encoded = encodedPicture(activity);
        // The thumbnail is encoded at its own 32 by 24 size, without scaling.
        assertEquals(32, encoded.getWidth());
        assertEquals(24, encoded.getHeight());
    }

    @Test
    public void goodEntryIsStoredAndReportsItsIdAndKmpl() throws Exception {
        open("TS09AB1962", "1962");
        takeBillPhoto();
        fillForm("45500", "B-2001");
        // as leaving quantity left it before unit price was typed; Submit takes no focus
        edit(R.id.cfeAmount).setText("0.0");
        submit();
        // Submit recomputes the amount itself, so 50 × 100 replaces the stale 0.0.
        assertEquals("5000.00", text(R.id.cfeAmount));
        // The confirmation lists the values that will be sent, and nothing goes out before Yes.
        assertTrue(dialogText().startsWith("Submitting Fuel Entry Details\nPresent Odometer Reading :- 45500\n"
                + "District :- Hyderabad\nBunk Name :- Ameerpet Fuels\nBill Number :- B-2001\n"));
        press(DialogInterface.BUTTON_POSITIVE);
        // The entry is sent only after Yes, and the result dialog arrives through the main looper.
        waitFor(() -> dialogText().contains("Fuel Entry Id is"));
        // km per litre is the distance over the quantity: (45500 - 45000) / 50 = 10.00.
        assertTrue(dialogText().contains(" Fuel Entry Id is  1005.\n kmpl is 10.00.\n benchMarkKmpl is 8.00."));
        // After a successful save, MIN_ODO holds empty text rather than being removed.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString(Constants.MIN_ODO, null));
        // OK on the result dialog opens the dashboard.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the server now counts from the stored entry
        open("TS09AB1962", "1962");
        // The reading just saved is now the last one the server reports.
        assertEquals("Last Odometer Reading :- 45500", text(R.id.lastodo));
    }

    @Test
    public void eachCheckRefusesInItsOrder() throws Exception {
        open("TS09AB1962", "1962");
        // Everything is filled except the reading, so only the first check can fail.
        fillForm("", "B-2001");
        submit();
        assertEquals("Please Enter Present Odometer Reading.", ShadowToast.getTextOfLatestToast());
        edit(R.id.prevodo).setText("45000");
        submit();
        // 45000 equals the last reading, so it falls below the range, which starts at 45001.
        assertTrue(dialogText().contains("Present Odometer should be greater than or equal to 45001 and less than or equal to 48000"));
        edit(R.id.prevodo).setText("45500");
        // A date with no time fails the date and time check.
        edit(R.id.cfeDateTime).setText("2026-12-05");
        submit();
        assertTrue(dialogText().contains("Please Select Fuel Entry Date and Time."));
        fillForm("45500", "B-2001");
        edit(R.id.fepilotid).setText("");
        submit();
        // The assertion checks every toast shown so far, not just the latest.
        assertTrue(ShadowToast.showedToast("Please Enter Pilot Id."));
        fillForm("45500", "");
        submit();
        assertEquals("Please Enter bill Number.", ShadowToast.getTextOfLatestToast());
        fillForm("45500", "B-2001");
        // A district that is not in the list is refused even though the field has text.
        edit(R.id.feDistrict).setText("Nowhere");
        submit();
        assertEquals("Please Type District", ShadowToast.getTextOfLatestToast());
        edit(R.id.feDistrict).setText("Hyderabad");
        bunk().setText("Nowhere Fuels");
        submit();
        assertEquals("Please Type Bunk Name", ShadowToast.getTextOfLatestToast());
        bunk().setText("Ameerpet Fuels");
        // 61 exceeds the tank capacity of 60.0.
        edit(R.id.cfeQuantity).setText("61");
        submit();
        assertTrue(dialogText().contains("Vehicle Tank Capacity is 60.0. Please enter Quantity accordingly."));
        edit(R.id.cfeQuantity).setText("50");
        // 120 lies outside 90.0 to 110.0.
        edit(R.id.cfeUnitPrice).setText("120");
        submit();
        assertTrue(dialogText().contains("Unit Price should be greater than or equal to 90.0 and less than or equal to 110.0"));
        // A lone "." counts as 0, which is below the lower bound.
        edit(R.id.cfeUnitPrice).setText(".");
        submit();
        assertTrue(dialogText().contains("Unit Price should be greater than or equal to 90.0"));
        edit(R.id.cfeUnitPrice).setText("100");
        submit();
        // The photo check only comes after every field check has passed.
        assertTrue(dialogText().contains("Bill Picture is not Captured. Please take Picture."));
        takeBillPhoto();
        // The first day of next year is in the future whenever the test runs.
        edit(R.id.cfeDateTime).setText((Integer.parseInt(RemoteServer.getDateTime().substring(0, 4)) + 1) + "-01-01 00:00:00");
        submit();
        assertEquals("Fuel Entry Date and Time Should be less than or equal to Today.", ShadowToast.getTextOfLatestToast());
        // fillForm restores today's date and time, so only the network is left to fail.
        fillForm("45500", "B-2001");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        submit();
        assertTrue(dialogText().contains("Network is not available.Please check network and try again later."));
    }

    @Test
    public void reusedBillNumberIsRefusedAndShareReportsTheError() throws Exception {
        open("TS09AB1962", "1962");
        takeBillPhoto();
        // B-1004 is a bill number the server already holds.
        fillForm("45500", "B-1004");
        submit();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogText().contains("Bill number B-1004 is already used"));
        // The negative button on the refusal shares the error, and the server answers with a
        // transaction id.
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> dialogText().contains("transaction id"));
        assertTrue(dialogText().contains("Error submitted successfully with the transaction id : 1"));
    }

    @Test
    public void lastThreeEntriesOrNoData() throws Exception {
        open("TS09AB1962", "1962");
        activity.findViewById(R.id.btnLast3FuelEntry).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Three entries are listed, with the newest one first.
        assertEquals(3, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Fuel Entry Id :- 1004", ((TextView) newest.findViewById(R.id.fid)).getText().toString());
        assertEquals("Quantity :- 50.00", ((TextView) newest.findViewById(R.id.fqty)).getText().toString());

        // A vehicle with no past entries.
        open("TS09EF0108", "108");
        activity.findViewById(R.id.btnLast3FuelEntry).performClick();
        assertTrue(dialogText().contains("No Data available."));
    }

    @Test
    public void deniedStorageIsNotAskedForAgainOnceThePromptIsGone() throws Exception {
        open("TS09AB1962", "1962");
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], false);
        // With the rationale flag false, a denial starts no new request.
        activity.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});
        // an interrupted request answers with empty arrays
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        // Neither call started a request, and the empty arrays did not break the handler.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void updateOpensTheStorePageOfThisApp() throws Exception {
        open("TS09AB1962", "1962");
        // Called directly with any message. The positive button opens the store page named by the
        // app's own package.
        activity.showDialog_update("A new version is available.");
        press(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.nordaren.wbambaestheticts", store.getDataString());
    }
}
