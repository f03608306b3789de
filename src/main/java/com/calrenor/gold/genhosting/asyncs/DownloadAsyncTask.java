/*
 * Downloads the file at a URL on a background thread into the public DCIM directory, then hands
 * the saved File to a listener on the UI thread. For request codes below 1000 a horizontal 0–100
 * progress dialog is shown; doInBackground publishes percentages that onProgressUpdate writes into
 * it, and onPostExecute dismisses it. The outcome travels through the shared file field, which
 * doInBackground sets and onPostExecute reads; the Map result is always null. A listener must be
 * registered with onDownResultsData before the task finishes.
 */
package com.calrenor.gold.genhosting.asyncs;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.calrenor.gold.genhosting.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class DownloadAsyncTask extends AsyncTask<String, Integer, Map> {

    private Context context;
    private File file;
    private ProgressDialog progressDialog;
    /**
     * Below 1000 the task shows a progress dialog; 1000 and above it runs with no visible UI.
     */
    private int request_code;

    public DownloadAsyncTask(Context context, int request_code) {
        this.context = context;
        this.request_code = request_code;
    }
    OnDownResultsListener listener = null;

    public void onDownResultsData(OnDownResultsListener listener) {
        this.listener = listener;
    }
    @Override
    protected void onPreExecute() {
        // onProgressUpdate and onPostExecute test for the dialog in their own ways, so a new code
        // range must keep all three in step.
        if (request_code < 1000) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.progress_msg));
            // Determinate with a maximum of 100 so the integer percentages from doInBackground map
            // straight onto the bar.
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Back cannot dismiss it; only onPostExecute does.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected Map doInBackground(String... s) {
        HttpURLConnection conn = null;
        BufferedOutputStream bos = null;

        // Only the first argument is used.
        String downloadUrl = s[0];
        String[] urlSegments = downloadUrl.split("/");

        String path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getPath();
        try {
            URL url = new URL(downloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();

            // Content-Length is -1 when the server omits it; a long keeps downloadedSize * 100
            // from overflowing an int on large files.
            long totalSize = conn.getContentLength();
            long downloadedSize = 0;
            InputStream in = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(in);
            File dir = new File(path);
            // Saved under the last path segment of the URL
            file = new File(dir, urlSegments[urlSegments.length - 1]);

            // false truncates any existing file of the same name in DCIM rather than appending.
            FileOutputStream out = new FileOutputStream(file, false);

            bos = new BufferedOutputStream(out);
            // A 4 MB buffer; each read may return fewer bytes, and only the len bytes read are
            // written.
            byte[] buff = new byte[1024 * 1024 * 4];

            int len = 0;
            while ((len = bis.read(buff)) != -1) {
                downloadedSize = downloadedSize + len;
                // Percentage of the Content-Length received so far. For example, 2,097,152 of
                // 8,388,608 bytes gives 25. Without a Content-Length (-1) no progress is shown.
                if (totalSize > 0)
                    publishProgress((int) (downloadedSize * 100 / totalSize));
                bos.write(buff, 0, len);
            }
            bos.flush();
            bos.close();
            in.close();
        } catch (IOException e) {
            Log.e("IOException", e.getMessage());
            // A null file is how onPostExecute learns that the download failed.
            file = null;
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
            file = null;
        } finally {
            // Runs after success and failure alike, so the output stream is closed and the
            // connection released either way; a close error is ignored so disconnect still runs.
            try {
                if (bos != null)
                    bos.close();
            } catch (IOException ignored) {
            }
            if (conn != null)
                conn.disconnect();
        }

        // The result carries nothing; the listener gets the file field instead.
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // No dialog exists for codes of 1000 and above, so progress is dropped.
        if (progressDialog == null) {
            return;
        }
        progressDialog.setProgress(values[0]);
        progressDialog.setMessage(context.getString(R.string.progress_download) + "(" + values[0] + "%)");
    }

    @Override
    protected void onPostExecute(Map map) {
        if (request_code < 1000) {
            progressDialog.dismiss();
        }

        // file is null when the download failed, also when it broke off partway.
        listener.onDownResultsData(file);
    }

    public interface OnDownResultsListener {
        void onDownResultsData(File file);
    }
}
