/*
 * Shows the series catalogue one category at a time, with a horizontal list of category names and
 * a vertical grid fragment of that category's series below it. Its data comes from static fields
 * in MyApp (seriFullModels, sChannel_pos, series_categories), and channel_pos is used as an index
 * into both the name list and full_datas, so both must keep the same order. Category clicks,
 * search typing and onCreate all end in changeFragment, which swaps the grid in R.id.pager. The
 * search button opens a dialog, and the series picked there goes to SeriesCatActivity through
 * intent extras.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calrenor.gold.genhosting.R;
import com.calrenor.gold.genhosting.adapters.CatListAdapter;
import com.calrenor.gold.genhosting.apps.MyApp;
import com.calrenor.gold.genhosting.compoments.MetroVerticalFragment;
import com.calrenor.gold.genhosting.dialogs.SearchSeriDlg;
import com.calrenor.gold.genhosting.models.ChannelModel;
import com.calrenor.gold.genhosting.models.ChannelModels;
import com.calrenor.gold.genhosting.models.FullModel;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

public class SeriesViewActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener{

    HListView mov_cat_list;
    /**
     * Category names in series_categories order, so a row position in the adapter matches an index
     * into full_datas.
     */
    List<String> main_datas;
    List<String> pkg_datas;
    ProgressDialog progressDialog;
    CatListAdapter main_adapter;
    List<FullModel> full_datas;
    /**
     * Series of the selected category, reloaded on each category click; searchData filters this
     * list.
     */
    List<ChannelModel> channels;
    ChannelModels channelModelses;
    Handler mHandler = new Handler();
    Runnable mTicker;
    EditText search_txt;
    boolean is_sub = false;
    /**
     * Index of the selected category, seeded from MyApp.sChannel_pos and written back to it on
     * each category click.
     */
    int channel_pos = 0,sub_pos = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both StrictMode policies only log violations for this thread and the VM; they do not
        // crash the app.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .penaltyLog().detectAll().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().penaltyLog().detectAll().build()
        );

        setContentView(R.layout.activity_seris_view);

        // Of the three mode flags in MyApp, only is_series is left true for this screen.
        MyApp.is_Device = false;
        MyApp.is_series = true;
        MyApp.is_vod = false;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LinearLayout main_lay = (LinearLayout) findViewById(R.id.main_lay);

        // This dialog is dismissed by initViews at the end of onCreate, and later by the delayed
        // task after a search or restore.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.progress_msg));
        progressDialog.show();

        MyApp.is_folder = true;
        pkg_datas = new ArrayList<>();
        for (int i = 0; i < getResources().getStringArray(R.array.package_list1).length; i++) {
            pkg_datas.add(getResources().getStringArray(R.array.package_list1)[i]);
        }
        full_datas = MyApp.seriFullModels;
        channel_pos = MyApp.sChannel_pos;
        channels = full_datas.get(channel_pos).getChannels();
        // Cells cycle through 0 to 5 by position; for example, the eighth series (i = 7) gets cell
        // 1.
        for (int i = 0; i < channels.size(); i++) {
            channels.get(i).setCell(i%6);
        }
        main_datas = new ArrayList<>();
        for (int i =  0; i < MyApp.series_categories.size(); i++) {
            main_datas.add(MyApp.series_categories.get(i).getName());
        }
        mov_cat_list = (HListView) findViewById(R.id.movie_cat_list);
        main_adapter = new CatListAdapter(this, main_datas);
        mov_cat_list.setAdapter(main_adapter);
        mov_cat_list.setOnItemClickListener(this);
        // The saved category is highlighted before the list has been laid out.
        main_adapter.selectItem(channel_pos);

        // post runs the scroll after the current message, once the list has been attached and can
        // scroll to the row.
        mov_cat_list.post(new Runnable() {
            @Override
            public void run() {
                mov_cat_list.smoothScrollToPosition(channel_pos);
                mov_cat_list.setSelection(channel_pos);
            }
        });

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
                // Each change, deletes included, filters again from the full channels list, so
                // results never narrow from an earlier search.
                if (s.length() > 0) searchData(s.toString());
                else restoreData();
            }
        });

        findViewById(R.id.search_btn).setOnClickListener(this);

        initViews();
    }

    private void searchData(String search_str) {
        // The matches are shown without changing the shared model, so the catalogue stays whole.
        List<ChannelModel> search_chans = new ArrayList<>();
        if (channels.size() > 0) {
            int j = 0;
            for (int i = 0; i < channels.size(); i++) {
                // contains is case-sensitive, so "lost" does not match a series named "Lost".
                if (channels.get(i).getName().contains(search_str)) {
                    // j counts only matches, so the filtered grid gets cells 0 to 5 in its own
                    // order; the third match gets cell 2 whatever its original index.
                    channels.get(i).setCell(j%6);
                    search_chans.add(channels.get(i));
                    j++;
                }
            }
        }
        changeFragment(MetroVerticalFragment.newInstance(search_chans
                , full_datas.get(channel_pos).getCategory(), channel_pos));
        is_sub = true;

        // After one second the progress dialog is dismissed and focus goes back to the search
        // field, so typing can go on after the fragment swap.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                search_txt.requestFocus();
            }
        }, 1000);
    }

    private void restoreData() {
        // Rereads MyApp.seriFullModels instead of using the channels field.
        full_datas = MyApp.seriFullModels;
        // searchData renumbered the matches' cells; the category is laid out again as a click shows it.
        List<ChannelModel> shown = full_datas.get(channel_pos).getChannels();
        for (int i = 0; i < shown.size(); i++) {
            shown.get(i).setCell(i%6);
        }
        changeFragment(MetroVerticalFragment.newInstance(full_datas.get(channel_pos).getChannels()
                , full_datas.get(channel_pos).getCategory(), channel_pos));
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
        // onCreate sets is_folder true, but onResume follows onCreate on start, so the flag is
        // false while the screen is showing.
        MyApp.is_folder = false;
    }

    /**
     * Shows the unfiltered selected category and dismisses the progress dialog.
     */
    public void initViews() {
        progressDialog.dismiss();
        changeFragment(MetroVerticalFragment.newInstance(full_datas.get(channel_pos).getChannels()
                , full_datas.get(channel_pos).getCategory(), channel_pos));
    }

    @Override
    public void onItemClick(AdapterView<?> viewGroup, View v, int position, long id) {

        // Only clicks on the category list are handled; the grid fragment handles its own clicks.
        if (viewGroup == mov_cat_list) {
            channel_pos = position;
            MyApp.sChannel_pos = channel_pos;

            // The newly chosen category's cells are renumbered from 0 before its grid is built.
            channels = full_datas.get(channel_pos).getChannels();
            for (int i = 0; i < channels.size(); i++) {
                channels.get(i).setCell(i%6);
            }

            mov_cat_list.setAdapter(main_adapter);
            mov_cat_list.setOnItemClickListener(this);
            main_adapter.selectItem(channel_pos);

            mov_cat_list.post(new Runnable() {
                @Override
                public void run() {
                    mov_cat_list.smoothScrollToPosition(channel_pos);
                    mov_cat_list.setSelection(channel_pos);
                }
            });

            // initViews runs once for each category whose name equals the selected one, so with
            // unique names the grid is replaced once.
            for (int i = 0; i < MyApp.series_categories.size(); i++) {
                if (main_datas.get(channel_pos).equals(MyApp.series_categories.get(i).getName())){
                    initViews();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * replace drops whatever fragment is in R.id.pager and tags the new one "fragment"; commit
     * applies it later on the main thread, not at once.
     */
    private void changeFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.pager, fragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Focus is read before the event is dispatched, so Left and Right act only while the
        // category list itself has focus.
        View v = getCurrentFocus();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (v == mov_cat_list) {
                        // Stops at 0; arrows only move the highlight, and the grid changes only
                        // when a category is clicked.
                        if (channel_pos > 0)
                            channel_pos--;
                        main_adapter.selectItem(channel_pos);
                        mov_cat_list.post(new Runnable() {
                            @Override
                            public void run() {
                                mov_cat_list.smoothScrollToPosition(channel_pos);
                                mov_cat_list.setSelection(channel_pos);
                            }
                        });
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (v == mov_cat_list) {
                        // Stops at the last index, main_datas.size() - 1.
                        if (channel_pos < main_datas.size()-1)
                            channel_pos++;
                        main_adapter.selectItem(channel_pos);
                        mov_cat_list.post(new Runnable() {
                            @Override
                            public void run() {
                                mov_cat_list.smoothScrollToPosition(channel_pos);
                                mov_cat_list.setSelection(channel_pos);
                            }
                        });
                    }
                    break;
                // Back on key-down opens WelcomeActivity and finishes this screen; the event still
                // goes on to super.dispatchKeyEvent.
                case KeyEvent.KEYCODE_BACK:
                    startActivity(new Intent(this, WelcomeActivity.class));
                    finish();
                    break;
                // Menu moves focus to the search field, so typing starts filtering right away.
                case KeyEvent.KEYCODE_MENU:
                    search_txt.requestFocus();
                    break;
            }
        }
        // Every event, handled or not, is passed on, so the focused view still gets its default
        // key handling.
        return super.dispatchKeyEvent(event);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_btn) {
            // The series picked in the search dialog is opened in SeriesCatActivity after the
            // dialog closes.
            SearchSeriDlg dialog = new SearchSeriDlg(this, false, new SearchSeriDlg.DialogSearchListener() {
                @Override
                public void OnSearchClick(Dialog dlg, ChannelModel chosenSeries, boolean isMenu) {
                    dlg.dismiss();

                    Intent intent = new Intent(SeriesViewActivity.this, SeriesCatActivity.class);

                    // Each extra key takes the value of a ChannelModel getter whose name differs
                    // from the key; for example, "star" carries getCustom_sid and "plot" carries
                    // getAdded.
                    intent.putExtra("img_url", chosenSeries.getStream_icon());
                    intent.putExtra("series_id", chosenSeries.getStream_id());
                    intent.putExtra("title", chosenSeries.getName());
                    intent.putExtra("star", chosenSeries.getCustom_sid());
                    intent.putExtra("cast", chosenSeries.getTv_archive());
                    intent.putExtra("genre", chosenSeries.getDirect_source());
                    intent.putExtra("plot", chosenSeries.getAdded());
                    intent.putExtra("cat_id", chosenSeries.getCategory_id());

                    startActivity(intent);
                }
            });
            dialog.show();
        }
    }
}
