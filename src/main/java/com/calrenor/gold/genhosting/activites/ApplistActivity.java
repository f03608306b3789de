/*
 * Builds a launcher-style grid of installed apps: each activity that answers ACTION_MAIN with
 * CATEGORY_LAUNCHER is queried once in onCreate, sorted by label and held in apps. The adapter and
 * the click handler both index that same sorted list, so a grid position names the activity the
 * user sees.
 */
package com.calrenor.gold.genhosting.activites;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrenor.gold.genhosting.R;

import java.util.Collections;
import java.util.List;

/**
 * Shows the apps on the device that can be launched, by name, and starts the one clicked.
 */
public class ApplistActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    GridView grid_apps;
    List<ResolveInfo> apps;
    PackageManager pm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applist);
        pm = getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        apps = pm.queryIntentActivities(main, 0);
        // Sorting happens before the adapter is attached, which keeps grid positions and list
        // indices in step.
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
        grid_apps = (GridView) findViewById(R.id.grid_apps);
        grid_apps.setAdapter(new AppAdapter());
        grid_apps.setOnItemClickListener(this);
        // Focus goes to the grid so key navigation starts there.
        grid_apps.requestFocus();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActivityInfo info = apps.get(position).activityInfo;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The explicit component from the chosen ResolveInfo is targeted, so only that activity is
        // started.
        intent.setClassName(info.packageName, info.name);
        // NEW_TASK starts the app in its own task rather than on top of this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    class AppAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and each bind overwrites both icon and label, so nothing from an
            // earlier position stays.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_applist, parent, false);
            }
            // Icon and label are loaded through the PackageManager on every bind and are not
            // cached.
            ResolveInfo app = apps.get(position);
            ((ImageView) convertView.findViewById(R.id.img_app_icon)).setImageDrawable(app.loadIcon(pm));
            ((TextView) convertView.findViewById(R.id.txt_app_name)).setText(app.loadLabel(pm));
            return convertView;
        }
    }
}
