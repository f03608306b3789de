/*
 * Lists the given strings as rows and passes the dialog and the picked row's position to the
 * listener. The position indexes the same datas list, so the caller maps it back to its own entry.
 * Picking a row doesn't close the dialog; the listener decides that.
 */
package com.calrenor.gold.genhosting.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calrenor.gold.genhosting.R;

import java.util.List;

/**
 * Menu of the live player: one row per entry, a pick hands its position to the listener.
 */
public class PackageDlg extends Dialog {
    List<String> datas;
    DialogPackageListener listener;

    public PackageDlg(Context context, List<String> datas, DialogPackageListener listener) {
        super(context);
        this.datas = datas;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_package);
        ListView package_list = (ListView) findViewById(R.id.package_list);
        // The ArrayAdapter puts each string into the txt_name view of an item_main_list row.
        package_list.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_main_list, R.id.txt_name, datas));
        package_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.OnItemClick(PackageDlg.this, position);
            }
        });
        // Focus goes to the list so a remote can move through the rows at once.
        package_list.requestFocus();
    }

    public interface DialogPackageListener {
        void OnItemClick(Dialog dialog, int position);
    }
}
