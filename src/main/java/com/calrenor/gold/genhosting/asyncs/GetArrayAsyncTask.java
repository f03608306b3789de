package com.calrenor.gold.genhosting.asyncs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

/**
 * GET for answers that may be JSON arrays: the listener gets the array under "data", an object as
 * its Map, or null when the request or the parse fails.
 */
public class GetArrayAsyncTask extends AsyncTask<String, Void, Map> {
    private Context context;
    ProgressDialog progressDialog;
    int request_code;
    public GetArrayAsyncTask(Context context, int request_code) {
        this.context = context;
        this.request_code = request_code;
    }
    OnGetArrayResultsListener listener = null;
    public void onGetArrayResultsData(OnGetArrayResultsListener listener) {
        this.listener = listener;
    }
    @Override
    protected void onPreExecute() {
        progressDialog = GetAsyncTask.showProgress(context, request_code);
    }

    @Override
    protected Map doInBackground(String... s) {
        return GetAsyncTask.getJson(s[0]);
    }

    @Override
    protected void onPostExecute(Map map) {
        if (progressDialog != null) progressDialog.dismiss();
        if (listener != null) listener.onGetArrayResultsData(map, request_code);
    }

    public interface OnGetArrayResultsListener {
        void onGetArrayResultsData(Map data, int requestCode);
    }
}
