/*
 * A single-text screen: the caller's "msg" extra is set once in onCreate, and a missing extra
 * comes back null, which the TextView shows as empty.
 */
package com.calrenor.gold.genhosting.activites;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.calrenor.gold.genhosting.R;

/** Shows the message given in the "msg" extra. */
public class EmptyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        ((TextView) findViewById(R.id.empty_msg)).setText(getIntent().getStringExtra("msg"));
    }
}
