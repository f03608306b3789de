/*
 * Shows the on-demand catalogue as a horizontal strip of categories above a grid fragment holding
 * the selected category's items. The data comes from app-wide state in MyApp: vodFullModels,
 * vod_categories and the saved index vChannel_pos. The category index channel_pos is shared by the
 * strip, key handling, search and the fragment. Before a list is shown, each ChannelModel's cell
 * is set to its position modulo 6. Typing in the search field replaces the grid with matches from
 * every category, and clearing the field restores the current category. Picking a result in the
 * search dialog opens VodDetailActivity.
 */
package com.calrenor.gold.genhosting.activites;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calrenor.gold.genhosting.R;
import com.calrenor.gold.genhosting.adapters.CatListAdapter;
import com.calrenor.gold.genhosting.apps.MyApp;
import com.calrenor.gold.genhosting.compoments.MetroVerticalFragment;
import com.calrenor.gold.genhosting.dialogs.SearchVodDlg;
import com.calrenor.gold.genhosting.models.ChannelModel;
import com.calrenor.gold.genhosting.models.ChannelModels;
import com.calrenor.gold.genhosting.models.FullModel;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

public class VodViewActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    ProgressDialog progressDialog;
    List<FullModel> full_datas;
    ChannelModels channelModels;
    List<ChannelModel> channels;
    CatListAdapter main_adapter;
    List<String> main_datas,pkg_datas;
    HListView mov_cat_list;
    EditText search_txt;
    Handler mHandler = new Handler();
    Runnable mTicker;
    boolean is_sub = false;
    int channel_pos=0, sub_pos=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both StrictMode policies detect every check and only log violations, so nothing crashes
        // because of them.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().penaltyLog().detectAll().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().penaltyLog().detectAll().build());
        setContentView(R.layout.activity_vod_view);
        // Sets the app-wide mode flags to on-demand video, clearing the device and series flags.
        MyApp.instance.is_Device = false;
        MyApp.instance.is_series = false;
        MyApp.instance.is_vod = true;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout main_lay = (LinearLayout) findViewById(R.id.main_lay);
        progressDialog = new ProgressDialog(VodViewActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.progress_msg));
        progressDialog.show();
        full_datas = MyApp.instance.vodFullModels;
        channel_pos = MyApp.instance.vChannel_pos;
        // vChannel_pos must be a valid index into vodFullModels, or get throws.
        channels = full_datas.get(channel_pos).getChannels();
        for (int i = 0; i<channels.size(); i++) {
            // Cells cycle through 0 to 5 in list order; for example, item 7 gets cell 1.
            channels.get(i).setCell(i%6);
        }
        main_datas = new ArrayList<String>();
        // The strip shows vod_categories names, and clicks use the strip position as an index into
        // full_datas, so the two lists must be aligned by index.
        for(int i = 0; i< MyApp.instance.vod_categories.size(); i++){
            main_datas.add(MyApp.instance.vod_categories.get(i).getName());
        }
        mov_cat_list = (HListView) findViewById(R.id.movie_cat_list);
        main_adapter = new CatListAdapter(this, main_datas);
        mov_cat_list.setAdapter(main_adapter);
        mov_cat_list.setOnItemClickListener(this);
        main_adapter.selectItem(channel_pos);
        search_txt = (EditText) findViewById(R.id.search_txt);
        // Typed text filters the grid; an emptied field brings the category back.
        search_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke rebuilds the grid fragment, even when the text is only being
                // shortened.
                if (s.length() > 0) searchData(s.toString());
                else restoreData();
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(this);
        initViews();
    }
    /**
     * Case-insensitive substring match across every category. An empty query matches every item.
     * Cells are renumbered over the result order, which overwrites the values set for the category
     * view.
     */
    private void searchData(String query) {
        List<ChannelModel> matches = new ArrayList<>();
        int matchCount=0;
        if(full_datas.size()>0) {
            for (int m = 0; m < full_datas.size(); m++) {
                if (full_datas.get(m).getChannels().size() > 0) {
                    for (int j = 0; j < full_datas.get(m).getChannels().size(); j++) {
                        // For example, the query "star" matches both "Star Wars" and "Lone STAR",
                        // and these get cells 0 and 1 in match order. The fragment keeps the
                        // current category's label even though matches can come from other
                        // categories.
                        if (full_datas.get(m).getChannels().get(j).getName().toLowerCase().contains(query.toLowerCase())) {
                            full_datas.get(m).getChannels().get(j).setCell(matchCount%6);
                            matches.add(full_datas.get(m).getChannels().get(j));
                            matchCount++;
                            }
                        }
                    }
            }
            Log.e("count", String.valueOf(matchCount));
        }
        changeFragment(MetroVerticalFragment.newInstance(matches, full_datas.get(channel_pos).getCategory(),channel_pos));
        is_sub = true;
        // After one second the progress dialog is dismissed and focus returns to the search field,
        // so typing can continue.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                search_txt.requestFocus();
            }
        }, 1000);
    }
    private void restoreData() {
        // Reads the global list again before rebuilding the current category.
        full_datas = MyApp.instance.vodFullModels;
        // searchData renumbered the matches' cells; the category is laid out again as a click shows it.
        List<ChannelModel> shown = full_datas.get(channel_pos).getChannels();
        for (int j=0 ; j<shown.size(); j++){
            shown.get(j).setCell(j%6);
        }
        changeFragment(MetroVerticalFragment.newInstance(full_datas.get(channel_pos).getChannels(), full_datas.get(channel_pos).getCategory(),channel_pos));
        is_sub = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                search_txt.requestFocus();
            }
        }, 1000);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    public void initViews(){
        // Dismisses the progress dialog shown in onCreate. Later calls from category clicks
        // dismiss a dialog that is already hidden.
        progressDialog.dismiss();
        changeFragment(MetroVerticalFragment.newInstance(full_datas.get(channel_pos).getChannels(), full_datas.get(channel_pos).getCategory(),channel_pos));
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == mov_cat_list) {
            // The position is also saved in MyApp, so the next launch of this screen reopens the
            // same category.
            channel_pos = position;
            MyApp.instance.vChannel_pos = position;
            channels = full_datas.get(channel_pos).getChannels();
            for (int j=0 ; j<channels.size(); j++){
                channels.get(j).setCell(j%6);
            }
            // Setting the adapter again redraws the strip with the new selection highlighted.
            mov_cat_list.setAdapter(main_adapter);
            mov_cat_list.setOnItemClickListener(this);
            main_adapter.selectItem(channel_pos);
            // initViews runs once for each category whose name equals the selected name. With
            // unique names the fragment is replaced exactly once; duplicate names replace it
            // several times.
            for (int c = 0; c < MyApp.instance.vod_categories.size() ; c++){
                if(main_datas.get(channel_pos).equals(MyApp.instance.vod_categories.get(c).getName())){
                    initViews();
                }
            }
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    private void changeFragment(Fragment targetFragment) {
        // The transaction replaces whatever is in the pager container, tagged "fragment", and
        // commit runs it asynchronously.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.pager, targetFragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Left and right move only the strip highlight, and only while the strip has focus. The
        // index is clamped, so left at 0 stays 0 and right at the last category stays there. The
        // grid does not change until an item is clicked, and vChannel_pos is not updated here.
        View focusedView = getCurrentFocus();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if(focusedView == mov_cat_list){
                        if (channel_pos>0){
                            channel_pos--;
                        }
                        main_adapter.selectItem(channel_pos);
                        // Posting the runnable delays the scroll and selection to a later pass of
                        // the UI thread, after the highlight change has been applied.
                        mov_cat_list.post(new Runnable() {
                            public void run() {
                                mov_cat_list.smoothScrollToPosition(channel_pos);
                                mov_cat_list.setSelection(channel_pos);
                            }
                        });
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if(focusedView == mov_cat_list){
                        if (channel_pos<(main_datas.size()-1)){
                            channel_pos++;
                        }
                        main_adapter.selectItem(channel_pos);
                        mov_cat_list.post(new Runnable() {
                            public void run() {
                                mov_cat_list.smoothScrollToPosition(channel_pos);
                                mov_cat_list.setSelection(channel_pos);
                            }
                        });
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                    // The Menu key sends focus to the search field, which filters as text is
                    // typed.
                    search_txt.requestFocus();
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // Back always opens WelcomeActivity and finishes this screen. The event still
                    // reaches super afterwards.
                    Intent welcome_intent = new Intent(VodViewActivity.this,WelcomeActivity.class);
                    startActivity(welcome_intent);
                    finish();
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.search_btn){
            new SearchVodDlg(VodViewActivity.this, false, new SearchVodDlg.DialogSearchListener() {
                public void OnSearchClick(final Dialog dialog, ChannelModel vodModel, boolean is_all) {
                    dialog.dismiss();
                    // The extras use the same keys VodDetailActivity reads. This screen finishes,
                    // so the detail screen's Back handler starts it again.
                    Intent detail_intent = new Intent(VodViewActivity.this, VodDetailActivity.class);
                    detail_intent.putExtra("img_url", vodModel.getStream_icon());
                    detail_intent.putExtra("stream_id", vodModel.getStream_id());
                    detail_intent.putExtra("title", vodModel.getName());
                    detail_intent.putExtra("type", vodModel.getStream_type());
                    detail_intent.putExtra("cat_id", vodModel.getCategory_id());
                    startActivity(detail_intent);
                    finish();
                }
            }).show();
        }
        }
}
