/*
 * Starts the control-center service under different preferences and checks the single handle
 * window it adds (its gravity, size, colour and transparency) and the notification it posts.
 * Commands sent after start() read preferences again, then restyle or move the handle, or show and
 * hide the notification. The destroy test compares registered receivers with a count taken before
 * start(), and the boot test checks that a boot broadcast starts the service.
 */
package com.tl.control.center.ios.controlcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tl.control.center.ios.controlcenter.service.ControlCenterService;
import com.tl.control.center.ios.controlcenter.view.SideHandleView;
import com.tl.control.center.ios.controlcenter.view.TopHandleView;

import org.junit.Test;

/** Start, service commands, stop and boot. */
public class StartTest extends ControlCenterTestBase {

  private final NotificationManager notifications =
      (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

  /**
   * Window gravity comes from the WindowManager layout params the handle window was added with.
   */
  private static int gravity(View window) {
    return ((WindowManager.LayoutParams) window.getLayoutParams()).gravity;
  }

  /**
   * The handle's colour is the default colour of its GradientDrawable background.
   */
  private static int color(ImageView button) {
    return ((GradientDrawable) button.getBackground()).getColor().getDefaultColor();
  }

  @Test
  public void homeScreenStartsServiceWithHandleAtBottomAndNotification() {
    // With default preferences exactly one window is added: a TopHandleView anchored at the bottom
    // and 100 dp wide, along with one notification.
    start();
    View handleWindow = windows().get(0);
    System.out.println("Handle window added by ControlCenterService: " + handleWindow);
    assertEquals(1, windows().size());
    assertTrue(handleWindow instanceof TopHandleView);
    assertEquals(Gravity.BOTTOM, gravity(handleWindow));
    float density = app.getResources().getDisplayMetrics().density;
    assertEquals((int) (100 * density), handle().getLayoutParams().width);
    assertEquals(1, shadowOf(notifications).getAllNotifications().size());
  }

  @Test
  public void rightHandleTakesSizeColourAndTransparencyFromSettings() {
    // ICON_SIZE 60 sets the handle height to 60 dp, COLOR_PERCENT 0 gives pure red, and ALPHA 40
    // gives a view alpha of 1 - 40/100 = 0.6.
    prefs.edit().putInt("POSITION", 1).putInt("ICON_SIZE", 60).putInt("COLOR_PERCENT", 0)
        .putInt("ALPHA", 40).commit();
    start();
    assertTrue(windows().get(0) instanceof SideHandleView);
    assertEquals(Gravity.RIGHT, gravity(windows().get(0)));
    assertEquals((int) (60 * app.getResources().getDisplayMetrics().density), handle().getLayoutParams().height);
    assertEquals(Color.RED, color(handle()));
    assertEquals(0.6f, handle().getAlpha(), 0.001f);
  }

  @Test
  public void leftHandleWithNotificationDisabled() {
    prefs.edit().putInt("POSITION", 0).putBoolean("PUT_SHOW_NOTI", false).commit();
    start();
    assertEquals(Gravity.LEFT, gravity(windows().get(0)));
    assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
  }

  @Test
  public void notificationCommandShowsAndCancels() {
    start();
    // An explicit PUT_SHOW_NOTI false extra cancels the notification; an intent without the extra
    // shows it again.
    command("ACCESS_SHOW_NOTI", new Intent().putExtra("PUT_SHOW_NOTI", false));
    assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    command("ACCESS_SHOW_NOTI", new Intent());
    assertEquals(1, shadowOf(notifications).getAllNotifications().size());
  }

  @Test
  public void sizeColourAndIntensityCommandsRestyleTheHandle() {
    start();
    // Preferences changed after start() are applied when CHANGE_SIZE is sent: ALPHA 0 gives alpha
    // 1, and COLOR_PERCENT 99 goes through getPixelColor to a colour whose red channel is above
    // 200.
    prefs.edit().putInt("ICON_SIZE", 40).putInt("COLOR_PERCENT", 99).putInt("ALPHA", 0).commit();
    Intent intent = new Intent().putExtra("TEMPERATURE_VIEW", "TEMPERATURE_VIEW")
        .putExtra("INTENSITY_VIEW", "INTENSITY_VIEW");
    command("CHANGE_SIZE", intent);
    assertEquals((int) (40 * app.getResources().getDisplayMetrics().density), handle().getLayoutParams().width);
    assertEquals(service.getPixelColor(99), color(handle()));
    assertTrue(Color.red(color(handle())) > 200);
    assertEquals(1f, handle().getAlpha(), 0.001f);
  }

  @Test
  public void positionCommandLeavesOneHandleOnTheNewEdge() {
    start();
    // After the command the old handle is gone and the only handle is on the left; touching it
    // near the edge opens the panel.
    prefs.edit().putInt("POSITION", 0).commit();
    command("CHANGE_POSITION", new Intent());
    assertEquals(1, windows().size());
    assertEquals(Gravity.LEFT, gravity(windows().get(0)));
    touch(handle(), android.view.MotionEvent.ACTION_DOWN, 5, 200);
    assertTrue(panelOpen());
  }

  @Test
  public void destroyRemovesWindowsNotificationAndReceivers() {
    // The count is taken before start(), so destroy must unregister each receiver the service
    // registered.
    int receivers = shadowOf(app).getRegisteredReceivers().size();
    start();
    open();
    controller.destroy();
    assertTrue(windows().isEmpty());
    assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
  }

  @Test
  public void bootStartsTheService() {
    // The boot broadcast is handled on the main looper; idle() lets it start the service before
    // the check.
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    idle();
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(ControlCenterService.class.getName(), started.getComponent().getClassName());
  }
}
