package com.tl.control.center.ios.controlcenter.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Takes the user to the screen where the permission named by PERMISSION_TYPE is granted. Type 2 is
 * the accessibility service that performs the global actions.
 */
public class PermissionDialogActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getIntent().getIntExtra("PERMISSION_TYPE", 0) == 2) {
      startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }
    finish();
  }
}
