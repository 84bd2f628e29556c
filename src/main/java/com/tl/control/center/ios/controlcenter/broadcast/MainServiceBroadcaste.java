package com.tl.control.center.ios.controlcenter.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tl.control.center.ios.controlcenter.service.ControlCenterService;

/**
 * Starts ControlCenterService after a reboot and when the screen turns on or off, so the handle is
 * always there.
 */
public class MainServiceBroadcaste extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    context.startService(new Intent(context, ControlCenterService.class));
  }
}
