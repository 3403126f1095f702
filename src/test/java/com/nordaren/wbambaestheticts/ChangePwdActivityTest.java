/*
 * Drives the change-password screen through its form, against the StubServer that FleetTestBase
 * starts for each test. Before each test open() signs a vehicle in and opens the screen; submit()
 * then fills all three fields and clicks Change. Results are read from the latest dialog, a
 * field's error, a snackbar or a toast. The tests cover a successful change and its effect on the
 * next attempt, the order of the local checks, a missing network and an unreachable server.
 */
package com.nordaren.wbambaestheticts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.nordaren.wbambaestheticts.activities.ChangePwdActivity;
import com.nordaren.wbambaestheticts.activities.DashboardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest extends FleetTestBase {
    private ChangePwdActivity activity;
    private EditText oldPwd, newPwd, confirmPwd;

    @Before
    public void open() {
        signIn("TS09AB1962", "1962");
        activity = Robolectric.setupActivity(ChangePwdActivity.class);
        oldPwd = activity.findViewById(R.id.etoldpassword);
        newPwd = activity.findViewById(R.id.etnewpassword);
        confirmPwd = activity.findViewById(R.id.etcpassword);
    }

    /**
     * All three fields are set on every call, so each submit replaces whatever the previous one or
     * the screen itself left behind.
     */
    private void submit(String oldText, String newText, String confirmText) {
        oldPwd.setText(oldText);
        newPwd.setText(newText);
        confirmPwd.setText(confirmText);
        activity.findViewById(R.id.btnChange).performClick();
    }

    /**
     * This returns null until a snackbar has been shown, which is why callers wait for it rather
     * than read it at once.
     */
    private TextView snackbar() {
        return activity.findViewById(android.support.design.R.id.snackbar_text);
    }

    @Test
    public void changeIsKeptByTheServerAndOkOpensTheDashboard() throws Exception {
        submit("fleet123", "secret99", "secret99");
        // The server's answer arrives through the main looper, so the dialog only appears once
        // waitFor has idled it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your Password Updated Successfully!!",
                ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        // Idling after the click lets the button's work run before the started activity is
        // checked.
        done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the old password no longer works: the server's reason is shown
        submit("fleet123", "another1", "another1");
        // The second attempt still sends the old password, and the text shown is the reason the
        // server gives for refusing it.
        waitFor(() -> snackbar() != null);
        assertEquals("Old password is incorrect", snackbar().getText().toString());
    }

    @Test
    public void localChecksRunInOrderAndSendNothing() {
        // Each submit leaves exactly one check failing, walking through them in order: empty old,
        // empty new, empty confirm, mismatch, then length.
        submit("", "secret99", "secret99");
        assertEquals("Please Enter Your Old Password", oldPwd.getError().toString());
        submit("fleet123", "", "secret99");
        assertEquals("Please Enter Your New Password", newPwd.getError().toString());
        submit("fleet123", "secret99", "");
        assertEquals("Please Confirm Your New Password", confirmPwd.getError().toString());
        submit("fleet123", "secret99", "secret98");
        assertEquals("Please ensure that New Password and Confirm Password should be same", newPwd.getError().toString());
        // A mismatch also empties both new-password fields, so their joined text is empty.
        assertEquals("", newPwd.getText().toString() + confirmPwd.getText());
        submit("fleet123", "abc", "abc");
        assertEquals("New Password length should be atleast 6 alphanumeric Characters", newPwd.getError().toString());
        // No dialog of any kind appeared, so none of these attempts reached the network check or a
        // request.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutNetworkTheAlertShows() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, RemoteServer.isNetworkAvailable answers false, and the
        // alert is already showing by the next line without any wait.
        shadowOf(cm).setActiveNetworkInfo(null);
        submit("fleet123", "secret99", "secret99");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Network is not available.Please check network and try again later.",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void unreachableServerGivesInternetError() throws Exception {
        // With the server stopped before the click, the request fails to connect, and the screen
        // reports that with a toast rather than a dialog.
        server.stop();
        submit("fleet123", "secret99", "secret99");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Internet Error", ShadowToast.getTextOfLatestToast());
    }
}
