/*
 * Wraps the system services and settings that the panel's toggles read and write. The Wi-Fi,
 * Bluetooth and audio handles are fetched once in the constructor, and brightness, timeout,
 * airplane mode, mobile data and rotation go through the Settings tables. The torch is driven
 * through the camera and parameters held here. Its state lives in the static torchOn:
 * toggleFlashlight flips it, updateFlashIcon draws it and releaseCamera clears it.
 */
package com.tl.control.center.ios.controlcenter.helper;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.ImageView;

import com.tl.control.center.ios.controlcenter.R;
import com.tl.control.center.ios.controlcenter.customwidgets.Custombar;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Reads and drives the device states that the panel's toggles show.
 */
public class DeviceControls {

  /**
   * Static, so every DeviceControls instance and the panel's icon share one torch state; the tests
   * reset it before each run.
   */
  public static boolean torchOn = false;

  public Context context;
  public WifiManager wifiManager;
  // Null on a device without Bluetooth.
  public BluetoothAdapter bluetoothAdapter;
  public AudioManager audioManager;
  // Opened by the service on the first torch use.
  public Camera camera;
  public Camera.Parameters cameraParameters;
  public int maxRingVolume;

  public DeviceControls(Context context) {
    this.context = context;
    wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    // Read once here, so a later change to the ring stream's maximum is not seen.
    maxRingVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
  }

  /**
   * True only when the process starts and prints at least one line; a failure to start, or empty
   * output, gives false.
   */
  public static boolean canRunCommand(String command) {
    try {
      Process process = Runtime.getRuntime().exec(command);
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      return reader.readLine() != null;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Blocks the calling thread until su exits; any failure, including su not being found, is only
   * printed.
   */
  public void runAsRoot(Context context, String option, String command) {
    try {
      Process process = new ProcessBuilder("su", option, command).start();
      // su gets no input, so it cannot wait for a password.
      process.getOutputStream().close();
      process.waitFor();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setupBrightnessBar(Custombar bar, ImageView icon) {
    // 255 is the range of the SCREEN_BRIGHTNESS setting, so progress maps one to one onto it; a
    // missing setting shows as 0.
    bar.setMax(255);
    bar.setProgress(Settings.System.getInt(context.getContentResolver(),
        Settings.System.SCREEN_BRIGHTNESS, 0));
  }

  public void setBrightness(int brightness, ImageView icon) {
    // Manual mode is written first, because in automatic mode the system keeps replacing a written
    // brightness.
    Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
  }

  public void setScreenTimeout(int milliseconds) {
    Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, milliseconds);
  }

  public boolean isAirplaneModeOn(Context context) {
    // From API 17 the airplane flag lives in Settings.Global; older releases keep it in
    // Settings.System.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
    return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
  }

  public boolean isMobileDataOn() {
    return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) != 0;
  }

  public boolean isAutoRotateOn() {
    return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
  }

  public void toggleFlashlight() {
    // Without an opened camera the call does nothing, and torchOn keeps its value.
    if (camera == null) {
      return;
    }
    cameraParameters.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
    // The parameters are applied before the preview starts or stops, and torchOn flips last, so an
    // exception on the way leaves the flag unchanged.
    camera.setParameters(cameraParameters);
    if (torchOn) {
      camera.stopPreview();
    } else {
      camera.startPreview();
    }
    torchOn = !torchOn;
  }

  public void updateFlashIcon(ImageView icon) {
    icon.setImageResource(torchOn ? R.drawable.flash_on : R.drawable.flash_off);
  }

  public void releaseCamera() {
    if (camera != null) {
      camera.release();
      camera = null;
    }
    // The flag is cleared even when no camera was open, so the icon then shows off.
    torchOn = false;
  }

  public void updateVolumeIcon(ImageView icon, int volume) {
    icon.setImageResource(volume == 0 ? R.drawable.ic_volume_off : R.drawable.ic_volume);
  }
}
