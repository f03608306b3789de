/*
 * Sends a POST with no request body to a URL on a background thread, reads the whole response as
 * UTF-8 text and parses it with JsonUtils into a Map, then passes that map and the request code to
 * a listener. A "Loading..." dialog covers the request for codes below 1000 or exactly 2000.
 * Failures never propagate: each one becomes a map of "error" to a map holding a "message", so the
 * listener receives a map in those cases too. A listener must be set with onPostResultsData before
 * the task finishes.
 */
package com.calrenor.gold.genhosting.asyncs;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import converter.JsonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class PostAsyncTask extends AsyncTask<String, Void, Map> {
    private Context context;
    ProgressDialog progressDialog;
    int request_code ;
    public PostAsyncTask(Context context, int request_code) {
        this.context = context;
        this.request_code = request_code;
    }
    OnPostResultsListener listener = null;
    public void onPostResultsData(OnPostResultsListener listener) {
        this.listener = listener;
    }
    @Override
    protected void onPreExecute() {
        // Codes below 1000 and the single code 2000 show the dialog; onPostExecute repeats this
        // test to dismiss it.
        if (request_code < 1000 || request_code == 2000) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected Map doInBackground(String... s) {
        HttpURLConnection conn = null;
        // readLine drops line breaks, so the lines are joined with no separator; JSON is
        // unaffected by this.
        StringBuffer buffer = new StringBuffer();

        try {
            URL url = new URL(s[0]);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.connect();
            InputStream inputStream = conn.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String str;
            while ((str = bufferedReader.readLine()) != null) {
                buffer.append(str);
            }
            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();
            // 释放资源
            conn.disconnect();
            // The map's keys are whatever the server's JSON holds.
            return JsonUtils.stringObject(buffer.toString(), Map.class);
        } catch (MalformedURLException MFE) {
            Map<String, Map> map = new HashMap<String, Map>();
            Map<String, String> temp = new HashMap<String, String>();
            temp.put("message", "Server connection error !");
            map.put("error", temp);
            return map;
        } catch (ProtocolException PE) {
            Map<String, Map> map = new HashMap<String, Map>();
            Map<String, String> temp = new HashMap<String, String>();
            temp.put("message", "Server connection error !");
            map.put("error", temp);
            return map;
        } catch (IOException IOE) {
            Map<String, Map> map = new HashMap<String, Map>();
            Map<String, String> temp = new HashMap<String, String>();
            temp.put("message", "Server connection error !");
            map.put("error", temp);
            return map;
        } catch (Exception e) {
            Map<String, Map> map = new HashMap<String, Map>();
            Map<String, String> temp = new HashMap<String, String>();
            temp.put("message", "Server connection error !");
            map.put("error", temp);
            return map;
        } finally {
            // Runs on every path; on success the connection was already disconnected above.
            if (conn != null)
                conn.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Map map) {
        if (request_code < 1000 || request_code == 2000) {
            progressDialog.dismiss();
        }

        // A null or empty result only adds a toast; the listener is called with the same arguments
        // in both branches.
        if (map == null || map.size() <= 0) {
            Toast.makeText(context, "Data format error!", Toast.LENGTH_SHORT).show();
            listener.onPostResultsData(map, request_code);
        } else {
            listener.onPostResultsData(map, request_code);
        }
    }

    /**
     * The request code is passed back so one listener can tell apart several requests.
     */
    public interface OnPostResultsListener {
        void onPostResultsData(Map map, int request_code);
    }
}
