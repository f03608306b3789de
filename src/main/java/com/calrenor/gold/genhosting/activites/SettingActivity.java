/*
 * The two mode buttons write the "is_grid" preference, and showMode then reads it back to mark the
 * chosen button, so the screen reflects the stored value. Logout clears the stored login and the
 * remembered channel keys before returning to LoginActivity.
 */
package com.calrenor.gold.genhosting.activites;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.calrenor.gold.genhosting.R;
import com.calrenor.gold.genhosting.apps.MyApp;

/**
 * Settings: the live channel list mode ("is_grid": any value means grid, null means list) and
 * logging out. Its callers finish themselves, so Back opens WelcomeActivity again.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    Button btn_list, btn_grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        btn_list = (Button) findViewById(R.id.btn_list);
        btn_grid = (Button) findViewById(R.id.btn_grid);
        btn_list.setOnClickListener(this);
        btn_grid.setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
        showMode();
        // Initial focus on the list button lets key navigation start on the settings.
        btn_list.requestFocus();
    }

    private void showMode() {
        boolean is_grid = MyApp.instance.getPreference().get("is_grid") != null;
        btn_list.setSelected(!is_grid);
        btn_grid.setSelected(is_grid);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_list:
                // List mode is stored as a null value, which showMode reads as not grid.
                MyApp.instance.getPreference().put("is_grid", null);
                showMode();
                break;
            case R.id.btn_grid:
                // Any non-null text would do, because only presence is checked.
                MyApp.instance.getPreference().put("is_grid", "is_grid");
                showMode();
                break;
            case R.id.btn_logout:
                MyApp.instance.getPreference().remove("login_info");
                MyApp.instance.getPreference().remove("channel_pos");
                MyApp.instance.getPreference().remove("sub_channel");
                startActivity(new Intent(this, LoginActivity.class));
                // Finishing here keeps Back on the login screen from returning to these settings.
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, WelcomeActivity.class));
        finish();
    }
}
