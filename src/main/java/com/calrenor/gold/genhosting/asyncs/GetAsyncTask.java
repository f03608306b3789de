/*
 * Fetches a URL off the UI thread and hands the parsed JSON to a listener on the UI thread.
 * onPreExecute may show a blocking dialog, chosen by request_code. doInBackground calls getJson,
 * and onPostExecute closes the dialog and passes the map with request_code, so one listener can
 * tell several requests apart. GetArrayAsyncTask reuses the package-level showProgress and
 * getJson. If no listener is set before the task finishes, the result is dropped.
 */
package com.calrenor.gold.genhosting.asyncs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import converter.JsonUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends a GET to the first URL parameter and parses the response body as JSON for the listener: an
 * object as its Map, an array as a Map holding it under "data", and null when the request or the
 * parse fails.
 */
public class GetAsyncTask extends AsyncTask<String, Void, Map> {
    private Context context;
    ProgressDialog progressDialog;
    int request_code;
    public GetAsyncTask(Context context, int request_code) {
        this.context = context;
        this.request_code = request_code;
    }
    OnGetResultsListener listener = null;
    public void onGetResultsData(OnGetResultsListener listener) {
        this.listener = listener;
    }
    @Override
    protected void onPreExecute() {
        progressDialog = showProgress(context, request_code);
    }

    @Override
    protected Map doInBackground(String... s) {
        return getJson(s[0]);
    }

    @Override
    protected void onPostExecute(Map map) {
        // The dialog is null for codes that show none, so it is checked before dismissing.
        if (progressDialog != null) progressDialog.dismiss();
        if (listener != null) listener.onGetResultsData(map, request_code);
    }

    /** The dialog is shown for the same codes as PostAsyncTask's: below 1000 and exactly 2000. */
    static ProgressDialog showProgress(Context context, int request_code) {
        // For example, code 500 shows the dialog, 1500 shows none, and 2000 shows it again as the
        // one exception.
        if (request_code >= 1000 && request_code != 2000) return null;
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        // The dialog can't be cancelled with back, so only onPostExecute closes it once the
        // request is over.
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    static Map getJson(String address) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(address).openConnection();
            // Connecting and reading may each take up to 15 seconds; a timeout throws and the
            // caller gets null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            StringBuilder buffer = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
            String str;
            // readLine strips line breaks, so the body is joined without them; JSON parsing
            // doesn't depend on them.
            while ((str = reader.readLine()) != null) {
                buffer.append(str);
            }
            reader.close();
            Object json = JsonUtils.stringObject(buffer.toString(), Object.class);
            // An array is wrapped so callers always get a Map: a body of [1,2] becomes
            // {"data":[1,2]}.
            if (json instanceof List) {
                Map<String, Object> map = new HashMap<>();
                map.put("data", json);
                return map;
            }
            // A top-level value that is neither list nor map fails this cast, and an error status
            // makes getInputStream throw; both reach the catch and give null.
            return (Map) json;
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on success and failure alike, so the connection is released on both paths.
            if (conn != null) conn.disconnect();
        }
    }

    public interface OnGetResultsListener {
        void onGetResultsData(Map data, int requestCode);
    }
}
