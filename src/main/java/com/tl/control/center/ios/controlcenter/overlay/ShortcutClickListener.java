/*
 * Maps a shortcut's key string to an action. Some keys click the panel's own icons, and others
 * start an activity or a global action through the service. The service is taken from the clicked
 * view's context. The adapter, position and holder are kept so the torch row can be redrawn after
 * its state changes.
 */
package com.tl.control.center.ios.controlcenter.overlay;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.tl.control.center.ios.controlcenter.service.ControlCenterService;

/**
 * Does what one shortcut's key names. The icon's context is the service that inflated it.
 */
public class ShortcutClickListener implements View.OnClickListener {

  public ControlCenterService.FavoriteShortcutAdapter adapter;
  public int position;
  public ControlCenterService.FavoriteShortcutAdapter.ShortcutViewHolder holder;

  public ShortcutClickListener(ControlCenterService.FavoriteShortcutAdapter adapter, int position,
      ControlCenterService.FavoriteShortcutAdapter.ShortcutViewHolder holder) {
    this.adapter = adapter;
    this.position = position;
    this.holder = holder;
  }

  @Override
  public void onClick(View view) {
    ControlCenterService service = (ControlCenterService) view.getContext();
    switch (adapter.items.get(position).key) {
      case "torch":
        // The panel's own flashlight button opens the camera if needed and switches the torch.
        service.flashlightIcon.performClick();
        // The row draws the torch from DeviceControls.torchOn.
        adapter.onBindViewHolder(holder, position);
        break;
      case "clock":
        // The clock shortcut reuses the lock-mode icon's click handler.
        service.lockModeIcon.performClick();
        break;
      case "calculater":
        service.openCalculator();
        break;
      case "camera":
        service.openCamera();
        break;
      case "hotspot":
        openSettings(service, Settings.ACTION_WIRELESS_SETTINGS);
        break;
      case "location":
        openSettings(service, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        break;
      case "back":
        ControlCenterService.performGlobalAction(service, AccessibilityService.GLOBAL_ACTION_BACK);
        break;
      case "power":
        ControlCenterService.performGlobalAction(service, AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
        break;
      // Any other key falls through and does nothing.
      default:
    }
  }

  private static void openSettings(ControlCenterService service, String action) {
    Intent intent = new Intent(action);
    // NEW_TASK is needed because a service, not an activity, starts this.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    service.startActivity(intent);
    service.hideOverlay();
  }
}
