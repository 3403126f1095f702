/*
 * Checks the dashboard's routing in one loop. Each button's click must start its matching screen.
 * That screen is then built from the captured intent, and pressing back there must finish it and
 * start the dashboard again. The two arrays are matched by index, so the order of the buttons and
 * the screens must agree.
 */
package com.nordaren.wbambaestheticts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.nordaren.wbambaestheticts.activities.ChangePwdActivity;
import com.nordaren.wbambaestheticts.activities.DailyOdometerActivity;
import com.nordaren.wbambaestheticts.activities.DashboardActivity;
import com.nordaren.wbambaestheticts.activities.FuelEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest extends FleetTestBase {
    @Test
    public void eachButtonOpensItsScreenAndBackReturnsToTheDashboard() throws Exception {
        signIn("TS09AB1962", "1962");
        DashboardActivity dashboard = Robolectric.setupActivity(DashboardActivity.class);
        int[] buttons = {R.id.btnFuel, R.id.btnOdometer, R.id.btnChangePwd};
        Class<?>[] screens = {FuelEntryActivity.class, DailyOdometerActivity.class, ChangePwdActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            dashboard.findViewById(buttons[i]).performClick();
            Intent opened = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // Building from the captured intent gives the screen what the dashboard sent, and
            // asSubclass lets one loop build three different activity types.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), opened).setup().get();
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
            // Back does more than finish: each screen also starts the dashboard explicitly, and
            // that is the intent checked here.
            assertEquals(DashboardActivity.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
