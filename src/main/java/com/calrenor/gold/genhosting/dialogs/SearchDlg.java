/*
 * Filters live channels as the user types. Each text change rebuilds the results list, which the
 * SubListAdapter shares as its data. A pick passes the channel at that position and is_grid to the
 * listener.
 */
package com.calrenor.gold.genhosting.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.calrenor.gold.genhosting.R;
import com.calrenor.gold.genhosting.adapters.SubListAdapter;
import com.calrenor.gold.genhosting.apps.MyApp;
import com.calrenor.gold.genhosting.models.ChannelModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds live channels of "All Channel" whose name contains the typed text; a pick hands the
 * channel to the listener.
 */
public class SearchDlg extends Dialog {
    boolean is_grid;
    DialogSearchListener listener;
    List<ChannelModel> results = new ArrayList<>();
    SubListAdapter adapter;

    public SearchDlg(Context context, boolean is_grid, DialogSearchListener listener) {
        super(context);
        this.is_grid = is_grid;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_live_search);
        EditText search_txt = (EditText) findViewById(R.id.search_txt);
        ListView search_list = (ListView) findViewById(R.id.search_channel_list);
        // The adapter holds this same results list, so clearing and refilling it and then calling
        // notifyDataSetChanged is enough to refresh the rows.
        adapter = new SubListAdapter(getContext(), results);
        search_list.setAdapter(adapter);
        search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions match results, since the adapter shows that list; is_grid passes
                // through unchanged.
                listener.OnSearchClick(SearchDlg.this, results.get(position), is_grid);
            }
        });
        search_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed and lower-cased, so "  NEWS " matches a channel named "World News".
                String text = s.toString().trim().toLowerCase();
                results.clear();
                // Empty or blank text leaves the list empty instead of matching every channel.
                if (!text.isEmpty()) {
                    // Only the first entry of MyApp.fullModels is searched, so it must hold at
                    // least one entry once typing starts.
                    for (ChannelModel model : MyApp.fullModels.get(0).getChannels()) {
                        if (model.getName() != null && model.getName().toLowerCase().contains(text))
                            results.add(model);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    public interface DialogSearchListener {
        void OnSearchClick(Dialog dialog, ChannelModel channelModel, boolean is_grid);
    }
}
