/*
 * Lets the user retry or get help when the server can't be reached. onCreate builds the untitled
 * layout and wires both buttons to onClick, which passes the dialog to the listener's matching
 * method.
 */
package com.calrenor.gold.genhosting.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.calrenor.gold.genhosting.R;

/** Tells that the server can't be reached and offers Retry and Help. */
public class ConnectionDlg extends Dialog implements View.OnClickListener {
    DialogConnectionListener listener;

    public ConnectionDlg(Context context, DialogConnectionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_connection);
        // Back can't close the dialog, so it stays until the listener dismisses it.
        setCancelable(false);
        findViewById(R.id.btn_retry).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);
        // Focus starts on Retry so a remote's OK press retries at once.
        findViewById(R.id.btn_retry).requestFocus();
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons are wired to this method, so any id other than btn_retry is the
        // Help button.
        if (v.getId() == R.id.btn_retry) listener.OnRetryClick(this);
        else listener.OnHelpClick(this);
    }

    public interface DialogConnectionListener {
        void OnRetryClick(Dialog dialog);

        void OnHelpClick(Dialog dialog);
    }
}
