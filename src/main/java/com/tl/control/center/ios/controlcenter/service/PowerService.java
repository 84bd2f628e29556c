package com.tl.control.center.ios.controlcenter.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

/**
 * Performs the global actions (back, power dialog) that only an accessibility service may.
 */
public class PowerService extends AccessibilityService {

  // The running service, or null while the user has it turned off.
  public static PowerService instance;

  @Override
  protected void onServiceConnected() {
    super.onServiceConnected();
    instance = this;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    instance = null;
    return super.onUnbind(intent);
  }

  @Override
  public void onAccessibilityEvent(AccessibilityEvent event) {
  }

  @Override
  public void onInterrupt() {
  }
}
