package com.tl.control.center.ios.controlcenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tl.control.center.ios.controlcenter.service.ControlCenterService;

/**
 * The app's start: it starts the control center service, which shows the handle.
 */
public class HomeScreen extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    startService(new Intent(this, ControlCenterService.class));
    finish();
  }
}
