/*
 * Drives the panel's device controls against Robolectric's system services and checks that each
 * click changes both the device state and the icon shown. Each test sets the device state first,
 * calls start() and open(), clicks views by id, then reads the service (Wi-Fi, Bluetooth, ringer,
 * settings or camera) and the drawable the view shows. Flashlight checks read the static
 * DeviceControls.torchOn and the service's deviceControls.camera, so they depend on that shared
 * state. Airplane and mobile-data icons are checked against Settings.Global values written before
 * the panel opens.
 */
package com.tl.control.center.ios.controlcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.ImageView;

import com.tl.control.center.ios.controlcenter.helper.DeviceControls;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

/** The device toggles, the torch, airplane mode and mobile data. */
public class ControlsTest extends ControlCenterTestBase {

  /**
   * Shared by the toggle test and the ringer test, which both set and read the ringer mode through
   * it.
   */
  private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

  private int icon(int id) {
    return drawn(view(id));
  }

  @Test
  public void togglesFlipTheDeviceStateAndIcon() {
    // Wi-Fi and Bluetooth are switched off before start(), so the first icons must be the off
    // drawables and the first click must turn each one on.
    WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    wifi.setWifiEnabled(false);
    BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
    bluetooth.disable();
    start();
    open();
    assertEquals(R.drawable.ic_wifi_off, icon(R.id.imgWifi));
    click(R.id.imgWifi);
    assertTrue(wifi.isWifiEnabled());
    assertEquals(R.drawable.ic_wifi_on, icon(R.id.imgWifi));
    // A second click must return both the device and the icon to off, so each toggle is checked in
    // both directions.
    click(R.id.imgWifi);
    assertFalse(wifi.isWifiEnabled());
    assertEquals(R.drawable.ic_wifi_off, icon(R.id.imgWifi));

    click(R.id.imgBluetooth);
    assertTrue(bluetooth.isEnabled());
    assertEquals(R.drawable.bluetooth_on, icon(R.id.imgBluetooth));
    click(R.id.imgBluetooth);
    assertFalse(bluetooth.isEnabled());
    assertEquals(R.drawable.bluetooth_off, icon(R.id.imgBluetooth));

    click(R.id.imgOrientation);
    // The default passed to getInt is the opposite of the expected value (0 here, 1 below), so the
    // assertion fails unless the click actually wrote ACCELEROMETER_ROTATION.
    assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
    assertEquals(R.drawable.ic_o_orientation_on, icon(R.id.imgOrientation));
    click(R.id.imgOrientation);
    assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1));
    assertEquals(R.drawable.ic_o_orientation_off, icon(R.id.imgOrientation));

    // Night mode drives the ringer: the first click from normal gives silent and the on icon, the
    // second gives normal and the off icon.
    click(R.id.imgNightMode);
    assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    assertEquals(R.drawable.ic_p_nightmode_on, icon(R.id.imgNightMode));
    click(R.id.imgNightMode);
    assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    assertEquals(R.drawable.ic_n_nightmode_off, icon(R.id.imgNightMode));
  }

  @Test
  public void vibrateGoesSilentAndRefusedBluetoothOrRingerChangeKeepsIcons() {
    // With Bluetooth reported as unsupported, enabling fails, so the failure toast must appear and
    // the icon must stay off.
    ShadowBluetoothAdapter.setIsBluetoothSupported(false);
    // Starting in vibrate mode, the night-mode icon still shows off, and one click moves the
    // ringer to silent.
    audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
    start();
    open();
    assertEquals(R.drawable.bluetooth_off, icon(R.id.imgBluetooth));
    assertEquals(R.drawable.ic_n_nightmode_off, icon(R.id.imgNightMode));
    click(R.id.imgBluetooth);
    assertEquals("Enable Bluetooth Fail, Try again!", ShadowToast.getTextOfLatestToast());
    assertEquals(R.drawable.bluetooth_off, icon(R.id.imgBluetooth));
    click(R.id.imgNightMode);
    assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    // From Android 7 a ringer change without Do Not Disturb access throws.
    service.deviceControls.audioManager = new AudioManager(app) {
      @Override
      public void setRingerMode(int ringerMode) {
        throw new SecurityException();
      }
    };
    // With an AudioManager whose setRingerMode throws, the click must not crash and the icon keeps
    // showing on, because the ringer never changed.
    click(R.id.imgNightMode);
    assertEquals(R.drawable.ic_p_nightmode_on, icon(R.id.imgNightMode));
  }

  @Test
  public void flashlightButtonAndTorchShortcutSwitchTheTorch() {
    start();
    open();
    click(R.id.imgFlashLight);
    // torchOn is a static field, so the panel button and the shortcut below both read the same
    // value.
    assertTrue(DeviceControls.torchOn);
    assertEquals(Camera.Parameters.FLASH_MODE_TORCH, service.deviceControls.camera.getParameters().getFlashMode());
    assertEquals(R.drawable.flash_on, icon(R.id.imgFlashLight));
    click(R.id.imgFlashLight);
    assertEquals(Camera.Parameters.FLASH_MODE_OFF, service.deviceControls.camera.getParameters().getFlashMode());
    assertEquals(R.drawable.flash_off, icon(R.id.imgFlashLight));

    // Row 0 of the first shortcut list is the torch shortcut; clicking it changes its own icon and
    // background as well as the torch flag.
    ImageView torch = (ImageView) row(R.id.recyclerViewShortcuts1, 0);
    assertEquals(R.drawable.flash_off, drawn(torch));
    torch.performClick();
    assertTrue(DeviceControls.torchOn);
    assertEquals(R.drawable.flash_on, drawn(torch));
    assertEquals(R.drawable.bg_background_transparent_white, shadowOf(torch.getBackground()).getCreatedFromResId());

    // Closing the panel must switch the torch off and drop the camera reference, leaving camera
    // null.
    click(R.id.layClosePage);
    assertFalse(DeviceControls.torchOn);
    assertNull(service.deviceControls.camera);
  }

  @Test
  public void airplaneAndDataIconsFollowTheSettingsAndButtonsLeaveThePanel() {
    // Both settings are written before start(), so the icons read at opening must show on;
    // mobile_data is written under its raw key name.
    Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
    Settings.Global.putInt(app.getContentResolver(), "mobile_data", 1);
    start();
    open();
    assertEquals(R.drawable.airplane_on, icon(R.id.imgAirplaneMode));
    assertEquals(R.drawable.ic_d_datamobile_on, icon(R.id.imgMobileData));
    click(R.id.imgMobileData);
    // The mobile-data click opens the system settings screen and closes the panel.
    assertEquals(Settings.ACTION_SETTINGS, nextActivity().getAction());
    assertFalse(panelOpen());

    // Reopening after changing the settings shows off icons, so the icons are read again on each
    // open.
    Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
    Settings.Global.putInt(app.getContentResolver(), "mobile_data", 0);
    open();
    assertEquals(R.drawable.airplane_off, icon(R.id.imgAirplaneMode));
    assertEquals(R.drawable.ic__ddatamobile_off, icon(R.id.imgMobileData));
    ImageView hotspot = (ImageView) row(R.id.recyclerViewShortcuts1, 4);
    assertEquals(R.drawable.ic_hotspot_off, drawn(hotspot));
    // Rooted or not, the icon is read back from the real setting and the panel closes.
    ImageView airplane = view(R.id.imgAirplaneMode);
    airplane.performClick();
    // The expected icon is computed from the setting after the click, so the test holds whether or
    // not the airplane write took effect.
    assertEquals(Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1
        ? R.drawable.airplane_on : R.drawable.airplane_off, drawn(airplane));
    assertFalse(panelOpen());
  }
}
