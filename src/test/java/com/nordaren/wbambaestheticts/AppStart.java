package com.nordaren.wbambaestheticts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaren.wbambaestheticts.activities.DashboardActivity;
import com.nordaren.wbambaestheticts.activities.FuelEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: signs a vehicle in through the sign-in
 * stand-in, launches the launcher activity against the stub server and prints what it shows.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends FleetTestBase {
    @Test
    public void start() throws Exception {
        signIn("TS09AB1962", "1962");
        DashboardActivity dashboard = Robolectric.setupActivity(DashboardActivity.class);
        System.out.println(dashboard.getTitle() + " - dashboard of TS09AB1962");
        LinearLayout buttons = (LinearLayout) ((Button) dashboard.findViewById(R.id.btnFuel)).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            System.out.println("  [" + ((Button) buttons.getChildAt(i)).getText() + "]");
        }

        // Fuel Entry, opened from the dashboard, loads the vehicle from the stub server
        buttons.getChildAt(0).performClick();
        Activity fuel = Robolectric.buildActivity(FuelEntryActivity.class, shadowOf(dashboard).getNextStartedActivity())
                .setup().get();
        TextView lastOdo = fuel.findViewById(R.id.lastodo);
        waitFor(() -> lastOdo.getText().length() > 0);
        System.out.println("Fuel Entry: " + ((TextView) fuel.findViewById(R.id.vehicleNumber)).getText() + ", " + lastOdo.getText());
    }
}
