/*
 * Holds one row's position; a click reads that row's package from the adapter's items and asks the
 * service to launch it.
 */
package com.tl.control.center.ios.controlcenter.overlay;

import android.view.View;

import com.tl.control.center.ios.controlcenter.service.ControlCenterService;

/**
 * Launches the app of one row of the favourite-apps list.
 */
public class AppClickListener implements View.OnClickListener {

  public ControlCenterService.SelectedAppsAdapter adapter;
  public int position;

  public AppClickListener(ControlCenterService.SelectedAppsAdapter adapter, int position) {
    this.adapter = adapter;
    this.position = position;
  }

  /**
   * The adapter's context must be the ControlCenterService, or the cast fails.
   */
  @Override
  public void onClick(View view) {
    ((ControlCenterService) adapter.context).launchApp(adapter.items.get(position).info.packageName);
  }
}
