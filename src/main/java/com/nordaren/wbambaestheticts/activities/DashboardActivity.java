/*
 * Launcher screen that sends the user to one of three feature screens. onCreate inflates the
 * layout, finds the three buttons and registers this activity as the one click listener they
 * share. onClick then chooses which screen to start from the clicked view's id. Each tap starts a
 * new activity on top, and nothing here finishes the dashboard.
 */
package com.nordaren.wbambaestheticts.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nordaren.wbambaestheticts.R;

/**
 * The launcher screen: one button for each of fuel entry, daily odometer and change password.
 */
public class DashboardActivity extends BaseActivity implements View.OnClickListener {
    private Button btnFuel, btnOdometer, btnChangePwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        btnFuel = (Button) findViewById(R.id.btnFuel);
        btnOdometer = (Button) findViewById(R.id.btnOdometer);
        btnChangePwd = (Button) findViewById(R.id.btnChangePwd);

        btnFuel.setOnClickListener(this);
        btnOdometer.setOnClickListener(this);
        btnChangePwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A view whose id matches none of the three cases falls through and does nothing.
        switch (v.getId()) {
            case R.id.btnFuel:
                startActivity(new Intent(this, FuelEntryActivity.class));
                break;
            case R.id.btnOdometer:
                startActivity(new Intent(this, DailyOdometerActivity.class));
                break;
            case R.id.btnChangePwd:
                startActivity(new Intent(this, ChangePwdActivity.class));
                break;
        }
    }
}
