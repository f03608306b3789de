/*
 * Fills a read-only account screen once, in onCreate, from static fields on MyApp and the stored
 * login model, and nothing is refreshed while it stays open. Epoch-second strings go through
 * formatDate, so values that arrive as plain text still show.
 */
package com.calrenor.gold.genhosting.activites;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.calrenor.gold.genhosting.R;
import com.calrenor.gold.genhosting.apps.MyApp;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows the account that the login kept in MyApp.
 */
public class AccountActivity extends AppCompatActivity {
    TextView txt_user, txt_status, txt_exp_date, txt_trial, txt_active_cons, txt_max_cons, txt_created_at;
    /**
     * Gives dd/MM/yyyy in the device's default time zone and locale, and formatDate is its only
     * user.
     */
    private SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        txt_user = (TextView) findViewById(R.id.txt_user);
        txt_status = (TextView) findViewById(R.id.txt_status);
        txt_exp_date = (TextView) findViewById(R.id.txt_exp_date);
        txt_trial = (TextView) findViewById(R.id.txt_trial);
        txt_active_cons = (TextView) findViewById(R.id.txt_active_cons);
        txt_max_cons = (TextView) findViewById(R.id.txt_max_cons);
        txt_created_at = (TextView) findViewById(R.id.txt_created_at);

        txt_user.setText("User: " + MyApp.user);
        txt_status.setText("Status: " + MyApp.status);
        // this fixed timestamp marks an account without expiry
        if (MyApp.loginModel.getExp_date().equals("1515847586"))
            txt_exp_date.setText("Expires: unlimited");
        else
            txt_exp_date.setText("Expires: " + formatDate(MyApp.loginModel.getExp_date()));
        // Only the exact string "1" counts as a trial; null or any other value reads No.
        txt_trial.setText("Trial: " + ("1".equals(MyApp.is_trail) ? "Yes" : "No"));
        txt_active_cons.setText("Active connections: " + MyApp.active_cons);
        txt_max_cons.setText("Max connections: " + MyApp.max_cons);
        txt_created_at.setText("Created: " + formatDate(MyApp.created_at));
    }

    /** Epoch seconds as a date; other text is shown as it is. */
    private String formatDate(String seconds) {
        try {
            // Seconds become milliseconds for Date: "86400" gives 86400000 ms, shown as 02/01/1970
            // in a UTC zone. Long.parseLong also throws NumberFormatException on null, so a
            // missing value comes back as null and prints as "null".
            return date.format(new Date(Long.parseLong(seconds) * 1000));
        } catch (NumberFormatException e) {
            return seconds;
        }
    }
}
