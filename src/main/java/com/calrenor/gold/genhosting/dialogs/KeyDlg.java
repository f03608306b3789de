/*
 * Asks the user whether to go on watching. Yes passes the dialog to the listener, which decides
 * whether and when to close it. No dismisses the dialog without calling the listener.
 */
package com.calrenor.gold.genhosting.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.calrenor.gold.genhosting.R;

/**
 * Asks whether to go on watching; Yes goes to the listener, No only closes the dialog.
 */
public class KeyDlg extends Dialog {
    DialogMacListener listener;

    public KeyDlg(Context context, DialogMacListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_key);
        // Back can't close the dialog, so Yes or No must be chosen.
        setCancelable(false);
        Button btn_yes = (Button) findViewById(R.id.btn_yes);
        Button btn_no = (Button) findViewById(R.id.btn_no);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnYesClick(KeyDlg.this);
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No only dismisses; the listener is never told of the refusal.
                dismiss();
            }
        });
        // Focus starts on Yes, so a remote's OK press accepts.
        btn_yes.requestFocus();
    }

    public interface DialogMacListener {
        void OnYesClick(Dialog dialog);
    }
}
