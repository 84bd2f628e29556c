package com.tl.control.center.ios.controlcenter.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.tl.control.center.ios.controlcenter.model.AppInfo;

/**
 * The app's settings and the last track shown, all in one SharedPreferences file.
 */
public class AppPrefs {

  private static final String NON_APP = "NON_APP";
  private static final int APP_SLOTS = 8;

  public Context context;
  public SharedPreferences sharedPrefs;
  public SharedPreferences.Editor editor;

  public AppPrefs(Context context) {
    this.context = context;
    sharedPrefs = context.getSharedPreferences("control_center", Context.MODE_PRIVATE);
    editor = sharedPrefs.edit();
  }

  public boolean isNotificationEnabled() {
    return sharedPrefs.getBoolean("PUT_SHOW_NOTI", true);
  }

  public boolean isLocked() {
    return sharedPrefs.getBoolean("IS_LOCKED", false);
  }

  public boolean isVibrateOnTouch() {
    return sharedPrefs.getBoolean("VIBRATE_ON_TOUCH", false);
  }

  // 0 is the left edge, 1 the right edge, 2 the bottom edge
  public int getPosition() {
    return sharedPrefs.getInt("POSITION", 2);
  }

  // The handle's length along its edge, in dp
  public int getIconSize() {
    return sharedPrefs.getInt("ICON_SIZE", 100);
  }

  // A place on the colour strip bitmkapcolor, in percent
  public int getColorPercent() {
    return sharedPrefs.getInt("COLOR_PERCENT", 50);
  }

  // Transparency in percent
  public int getAlpha() {
    return sharedPrefs.getInt("ALPHA", 30);
  }

  private AppInfo getApp(int slot) {
    return new AppInfo(sharedPrefs.getString("APP_" + slot, NON_APP),
        sharedPrefs.getString("APP_TYPE_" + slot, NON_APP));
  }

  public AppInfo getApp1() {
    return getApp(1);
  }

  public AppInfo getApp2() {
    return getApp(2);
  }

  public AppInfo getApp3() {
    return getApp(3);
  }

  public AppInfo getApp4() {
    return getApp(4);
  }

  public AppInfo getApp5() {
    return getApp(5);
  }

  public AppInfo getApp6() {
    return getApp(6);
  }

  public AppInfo getApp7() {
    return getApp(7);
  }

  public AppInfo getApp8() {
    return getApp(8);
  }

  /**
   * Stores the app into the first empty slot. Returns false when all slots are taken.
   */
  public boolean addApp(AppInfo app) {
    for (int slot = 1; slot <= APP_SLOTS; slot++) {
      if (getApp(slot).type.equals(NON_APP)) {
        editor.putString("APP_" + slot, app.packageName).putString("APP_TYPE_" + slot, app.type).commit();
        return true;
      }
    }
    return false;
  }

  /**
   * The album art that the service stored under BITMAP_IMAGE as a Base64 JPEG.
   */
  public Bitmap getAlbumArt() {
    String encoded = sharedPrefs.getString("BITMAP_IMAGE", "");
    if (encoded.isEmpty()) {
      return null;
    }
    byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
  }
}
