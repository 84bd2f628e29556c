/*
 * Exercises the panel's window behaviour through touches, clicks, key events and broadcasts, then
 * checks positions, visibilities, system settings and drawables. Preferences written before
 * start(), or before a command such as CHANGE_POSITION, choose the handle edge, locking and
 * vibration. Each test calls start() once, then opens the panel by touching the handle or through
 * open(). The timer, brightness and volume tests switch from the main controls to a full-screen
 * sub-view and back. The background test places a wallpaper in WallpaperManager's static state by
 * reflection before start().
 */
package com.tl.control.center.ios.controlcenter;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.tl.control.center.ios.controlcenter.customwidgets.Custombar;
import com.tl.control.center.ios.controlcenter.overlay.OverlayView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import java.time.Duration;

/** Opening, dragging and closing the panel, and its timer, brightness, volume and background. */
public class PanelTest extends ControlCenterTestBase {

  private int visibility(int id) {
    return view(id).getVisibility();
  }

  /**
   * Reads a system setting with -1 as the default, so a setting that was never written fails the
   * comparisons below.
   */
  private int setting(String name) {
    return Settings.System.getInt(app.getContentResolver(), name, -1);
  }

  @Test
  public void touchOpensPanelAndLastMoveDecidesOpenOrClosed() {
    prefs.edit().putBoolean("VIBRATE_ON_TOUCH", true).commit();
    start();
    // A down touch opens the panel at once with the close area still hidden; moving to y 300 then
    // places the panel at 300 - 470 = -170.
    touch(handle(), ACTION_DOWN, 100, 460);
    assertTrue(panelOpen());
    assertEquals(GONE, visibility(R.id.layClosePage));
    touch(handle(), ACTION_MOVE, 100, 300);
    assertEquals(300 - 470, view(R.id.layMainService).getY(), 0.5f);
    // Lifting after an upward drag commits the opening: the close area shows and, with
    // VIBRATE_ON_TOUCH on, the vibrator runs for 500 ms. After 3 seconds on the main looper the
    // panel has settled at y 0, within 1 pixel.
    touch(handle(), ACTION_UP, 100, 300);
    assertEquals(VISIBLE, visibility(R.id.layClosePage));
    assertEquals(500L, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertEquals(0f, view(R.id.layMainService).getY(), 1f);

    // The second gesture ends with a downward move from 200 to 400, and that last move closes the
    // panel.
    touch(handle(), ACTION_DOWN, 100, 200);
    touch(handle(), ACTION_MOVE, 100, 200);
    touch(handle(), ACTION_MOVE, 100, 400);
    touch(handle(), ACTION_UP, 100, 400);
    assertFalse(panelOpen());
  }

  @Test
  public void sideHandlesOpenOnInwardMoveAndCloseOnOutwardMove() {
    prefs.edit().putInt("POSITION", 1).commit();
    start();
    // With POSITION 1 the handle is on the right; moving the finger from x 315 to 200 puts the
    // panel's x at 200.
    touch(handle(), ACTION_DOWN, 315, 200);
    touch(handle(), ACTION_MOVE, 200, 200);
    assertEquals(200, view(R.id.layMainService).getX(), 0.5f);
    touch(handle(), ACTION_UP, 200, 200);
    assertEquals(VISIBLE, visibility(R.id.layClosePage));

    prefs.edit().putInt("POSITION", 0).commit();
    // CHANGE_POSITION rebuilds the handle on the edge now stored in preferences.
    command("CHANGE_POSITION", new Intent());
    touch(handle(), ACTION_DOWN, 5, 200);
    touch(handle(), ACTION_MOVE, 200, 200);
    // From the left handle, the panel's x trails the finger by 320: at x 200 it is 200 - 320 =
    // -120. Moving back to 100 before lifting closes it.
    assertEquals(200 - 320, view(R.id.layMainService).getX(), 0.5f);
    touch(handle(), ACTION_MOVE, 100, 200);
    touch(handle(), ACTION_UP, 100, 200);
    assertFalse(panelOpen());
  }

  @Test
  public void lockedHandleOnlyOpens() {
    prefs.edit().putBoolean("IS_LOCKED", true).commit();
    start();
    // With IS_LOCKED set, a drag whose last move is downward still leaves the panel fully open at
    // y 0 with the close area visible.
    touch(handle(), ACTION_DOWN, 100, 460);
    touch(handle(), ACTION_MOVE, 100, 200);
    touch(handle(), ACTION_MOVE, 100, 400);
    touch(handle(), ACTION_UP, 100, 400);
    assertTrue(panelOpen());
    assertEquals(0f, view(R.id.layMainService).getY(), 0f);
    assertEquals(VISIBLE, visibility(R.id.layClosePage));
  }

  @Test
  public void closeAreaBackKeyAndCloseDialogsBroadcastCloseThePanel() {
    start();
    open();
    click(R.id.layClosePage);
    assertFalse(panelOpen());

    open();
    View panel = window(OverlayView.class);
    // Both the down and the up back-key events are dispatched to the overlay window.
    panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertFalse(panelOpen());

    open();
    // The broadcast is delivered through the main looper, so idle() must run before checking.
    app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    idle();
    assertFalse(panelOpen());
  }

  @Test
  public void timerScreenWritesEachTimeoutAndCloses() {
    start();
    open();
    // Tapping the timer shows the full-screen picker and hides the main controls; tapping the
    // picker's own area dismisses it.
    click(R.id.rlayScreenTime);
    assertEquals(VISIBLE, visibility(R.id.rlayFullScreenTime));
    assertEquals(INVISIBLE, visibility(R.id.layControlerMain));
    click(R.id.rlayFullScreenTime);
    assertEquals(GONE, visibility(R.id.rlayFullScreenTime));
    // Pairs of view id and expected SCREEN_OFF_TIMEOUT in milliseconds; the loop steps by two, so
    // i = 0 clicks tv15s and expects 15000.
    int[] times = {R.id.tv15s, 15000, R.id.tv30s, 30000, R.id.tv1m, 60000, R.id.tv2m, 120000,
        R.id.tv10m, 600000, R.id.tv30m, 1800000};
    for (int i = 0; i < times.length; i += 2) {
      click(R.id.rlayScreenTime);
      click(times[i]);
      assertEquals(times[i + 1], setting(Settings.System.SCREEN_OFF_TIMEOUT));
      assertEquals(GONE, visibility(R.id.rlayFullScreenTime));
      assertEquals(VISIBLE, visibility(R.id.layControlerMain));
    }
  }

  @Test
  public void brightnessBarsWriteTheSettingAndLargeBarOpensOnLongPress() {
    start();
    open();
    Custombar small = view(R.id.custBarLightness);
    // Setting the small bar's progress writes SCREEN_BRIGHTNESS directly and switches the
    // brightness mode to manual.
    small.setProgress(120);
    assertEquals(120, setting(Settings.System.SCREEN_BRIGHTNESS));
    assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
    // A long press replaces the main controls with the large bar; touching the large bar's
    // container closes it and copies its value, 200, back into the small bar.
    view(R.id.rlayBrightnessMain).performLongClick();
    assertEquals(VISIBLE, visibility(R.id.rlayBrightnessMain2));
    assertEquals(GONE, visibility(R.id.layControlerMain));
    ((Custombar) view(R.id.custBrightness2)).setProgress(200);
    touch(view(R.id.rlayBrightnessMain2), ACTION_DOWN, 10, 10);
    assertEquals(GONE, visibility(R.id.rlayBrightnessMain2));
    assertEquals(VISIBLE, visibility(R.id.layControlerMain));
    assertEquals(200, small.getProgress());
  }

  @Test
  public void volumePanelFillsAndSetsEachStream() {
    AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    // Notification and music volumes are set before opening, so the bars must show them as their
    // starting progress.
    audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 3, 0);
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
    start();
    open();
    touch(view(R.id.custBarVolumn), ACTION_DOWN, 10, 10);
    assertEquals(VISIBLE, visibility(R.id.rlayVolumeSeekbarMain));
    assertEquals(GONE, visibility(R.id.layControlerMain));
    Custombar ring = view(R.id.custBarVolumeRing);
    Custombar media = view(R.id.custVolumeMedia);
    // The ring bar takes its maximum and starting value from STREAM_NOTIFICATION, while setting it
    // to 0 is checked on STREAM_RING.
    assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), ring.getMax());
    assertEquals(3, ring.getProgress());
    assertEquals(4, media.getProgress());
    media.setProgress(6);
    ((Custombar) view(R.id.custVolumeAlaram)).setProgress(2);
    ring.setProgress(0);
    assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
    // A ring volume of 0 switches the volume icon to off; after the volume view closes, the main
    // volume bar shows 0 as well.
    assertEquals(R.drawable.ic_volume_off, drawn(view(R.id.imgVolumn)));
    touch(view(R.id.rlayVolumeSeekbarMain), ACTION_DOWN, 10, 10);
    assertEquals(GONE, visibility(R.id.rlayVolumeSeekbarMain));
    assertEquals(0, ((Custombar) view(R.id.custBarVolumn)).getProgress());
  }

  /**
   * Closes the panel first if it is open (overlayRoot non-null), so the next open builds the
   * background from the new INDEX_BACKGROUND and INDEX_BACKGROUND_CUSTOM values.
   */
  private ImageView background(int index, int custom) {
    if (service.overlayRoot != null) {
      click(R.id.layClosePage);
    }
    prefs.edit().putInt("INDEX_BACKGROUND", index).putInt("INDEX_BACKGROUND_CUSTOM", custom).commit();
    open();
    return view(R.id.imgMainBackground);
  }

  /**
   * Integer division picks the centre pixel, for example (10, 10) in a 20x20 bitmap.
   */
  private static int centre(ImageView view) {
    Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
    return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
  }

  @Test
  public void eachBackgroundStyle() {
    Bitmap wallpaper = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
    wallpaper.eraseColor(Color.BLUE);
    // Robolectric's wallpaper service supports none: the wallpaper goes into the client's cache.
    WallpaperManager.getInstance(app);
    // Clearing mService and filling mCachedWallpaper with a system-flag entry makes the manager
    // return the blue bitmap from its cache; the permission grant lets the app read it.
    Object globals = ReflectionHelpers.getStaticField(WallpaperManager.class, "sGlobals");
    ReflectionHelpers.setField(globals, "mService", null);
    ReflectionHelpers.setField(globals, "mCachedWallpaper", ReflectionHelpers.callConstructor(
            ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.app.WallpaperManager$CachedWallpaper"),
            from(Bitmap.class, wallpaper), from(int.class, 0), from(int.class, WallpaperManager.FLAG_SYSTEM)));
    shadowOf(app).grantPermissions("android.permission.READ_WALLPAPER_INTERNAL");
    start();
    // Style 0 gives a transparent colour of 0; style 1 the wallpaper; style 2 a default drawable,
    // or with custom 3 a fixed colour scaled by centre crop; style 3 a themed background with
    // image alpha 30.
    assertEquals(0, ((ColorDrawable) background(0, 0).getBackground()).getColor());
    assertEquals(Color.BLUE, centre(background(1, 0)));
    assertEquals(R.drawable.btn_background_j_default, drawn(background(2, 0)));
    ImageView custom = background(2, 3);
    assertEquals(Color.rgb(0x3E, 0x27, 0x23), centre(custom));
    assertEquals(ImageView.ScaleType.CENTER_CROP, custom.getScaleType());
    ImageView themed = background(3, 0);
    assertEquals(R.drawable.backgrund_s_screen, shadowOf(themed.getBackground()).getCreatedFromResId());
    assertEquals(30, themed.getImageAlpha());
  }
}
