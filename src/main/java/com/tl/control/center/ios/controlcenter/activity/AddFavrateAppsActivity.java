/*
 * Asks the package manager for every activity that answers a launcher intent and shows their
 * labels in a plain list. A tap passes the tapped entry's package, typed "APP", to AppPrefs.addApp
 * and then closes the activity.
 */
package com.tl.control.center.ios.controlcenter.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tl.control.center.ios.controlcenter.helper.AppPrefs;
import com.tl.control.center.ios.controlcenter.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the launchable apps. The one tapped goes into the first empty favourite slot.
 */
public class AddFavrateAppsActivity extends ListActivity {

  public List<ResolveInfo> apps;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PackageManager pm = getPackageManager();
    Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
    launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    apps = pm.queryIntentActivities(launcherIntent, 0);
    // apps and labels are filled in the same order, so a list position indexes both.
    List<CharSequence> labels = new ArrayList<>();
    for (ResolveInfo app : apps) {
      labels.add(app.loadLabel(pm));
    }
    setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
  }

  @Override
  protected void onListItemClick(ListView list, View view, int position, long id) {
    // The result of addApp is not checked: with all eight slots taken nothing is stored, and the
    // activity still finishes.
    new AppPrefs(this).addApp(new AppInfo(apps.get(position).activityInfo.packageName, "APP"));
    finish();
  }
}
