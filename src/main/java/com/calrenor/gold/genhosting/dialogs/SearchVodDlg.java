/*
 * Searches the names in a list of channel groups as the user types. afterTextChanged rebuilds
 * results and the adapter's names in step, so a row's position also indexes results. onItemClick
 * passes that model and is_all to the listener. The public constructor searches
 * MyApp.vodFullModels, and the protected one lets a subclass pass another list, as SearchSeriDlg
 * does.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrenor.gold.genhosting.R;
import com.calrenor.gold.genhosting.apps.MyApp;
import com.calrenor.gold.genhosting.models.ChannelModel;
import com.calrenor.gold.genhosting.models.FullModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds movies of every category whose name contains the typed text (any case) and hands the
 * picked one to the listener.
 */
public class SearchVodDlg extends Dialog implements TextWatcher, AdapterView.OnItemClickListener {
    DialogSearchListener listener;
    /**
     * This list is kept from the constructor and read on each keystroke, so entries added to it
     * later are found.
     */
    List<FullModel> full_datas;
    boolean is_all;
    List<ChannelModel> results = new ArrayList<>();
    ArrayAdapter<String> adapter;
    TextView empty_txt;

    public SearchVodDlg(Context context, boolean is_all, DialogSearchListener listener) {
        this(context, is_all, listener, MyApp.vodFullModels);
    }

    protected SearchVodDlg(Context context, boolean is_all, DialogSearchListener listener, List<FullModel> full_datas) {
        super(context);
        this.is_all = is_all;
        this.listener = listener;
        this.full_datas = full_datas;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_search);
        EditText key_txt = (EditText) findViewById(R.id.search_key);
        ListView result_list = (ListView) findViewById(R.id.search_list);
        empty_txt = (TextView) findViewById(R.id.search_empty);
        adapter = new ArrayAdapter<>(getContext(), R.layout.item_search, R.id.search_item_name);
        result_list.setAdapter(adapter);
        result_list.setOnItemClickListener(this);
        key_txt.addTextChangedListener(this);
        key_txt.requestFocus();
    }

    @Override
    public void afterTextChanged(Editable s) {
        String key = s.toString().trim().toLowerCase();
        results.clear();
        // Both are cleared together so names and models keep the same positions.
        adapter.clear();
        if (!key.isEmpty()) {
            for (FullModel full : full_datas) {
                for (ChannelModel model : full.getChannels()) {
                    // Every group is scanned, so a model that appears in two groups is listed
                    // twice.
                    if (model.getName() != null && model.getName().toLowerCase().contains(key)) {
                        results.add(model);
                        // ArrayAdapter refreshes its list on each add by default, so no separate
                        // notify call is needed.
                        adapter.add(model.getName());
                    }
                }
            }
        }
        // The empty note shows only when text was typed and nothing matched; blank text shows
        // neither results nor the note.
        empty_txt.setVisibility(!key.isEmpty() && results.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes results, which is filled in the same order as the adapter's names.
        listener.OnSearchClick(this, results.get(position), is_all);
    }

    public interface DialogSearchListener {
        void OnSearchClick(Dialog dialog, ChannelModel model, boolean is_all);
    }
}
