package com.calrenor.gold.genhosting.dialogs;

import android.content.Context;

import com.calrenor.gold.genhosting.apps.MyApp;

/**
 * The same search as SearchVodDlg, over the series of every category.
 */
public class SearchSeriDlg extends SearchVodDlg {

    public SearchSeriDlg(Context context, boolean is_all, DialogSearchListener listener) {
        super(context, is_all, listener, MyApp.seriFullModels);
    }

    public interface DialogSearchListener extends SearchVodDlg.DialogSearchListener {
    }
}
