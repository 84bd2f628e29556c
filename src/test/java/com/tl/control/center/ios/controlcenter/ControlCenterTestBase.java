package com.tl.control.center.ios.controlcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tl.control.center.ios.controlcenter.activity.HomeScreen;
import com.tl.control.center.ios.controlcenter.helper.DeviceControls;
import com.tl.control.center.ios.controlcenter.overlay.OverlayView;
import com.tl.control.center.ios.controlcenter.service.ControlCenterService;
import com.tl.control.center.ios.controlcenter.service.PowerService;
import com.tl.control.center.ios.controlcenter.view.BaseOverlayView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android would and reaches its windows, the way a user touches them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ControlCenterTestBase {

  protected final Application app = RuntimeEnvironment.getApplication();
  protected final SharedPreferences prefs = app.getSharedPreferences("control_center", Context.MODE_PRIVATE);
  protected ServiceController<ControlCenterService> controller;
  protected ControlCenterService service;

  @Before
  public void resetStatics() {
    DeviceControls.torchOn = false;
    PowerService.instance = null;
  }

  /** Lets the panel's spring animations end, so none is left waiting for the next test's frames. */
  @After
  public void finishAnimations() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
  }

  /** Launches HomeScreen and runs the service it starts. */
  protected ControlCenterService start() {
    controller = Robolectric.buildService(ControlCenterService.class);
    service = controller.get();
    // On Android the service's base context has the service as its outer context, so the views it
    // inflates have the service as their context. Robolectric lends it the app's: point that at it.
    ReflectionHelpers.callInstanceMethod(app.getBaseContext(), "setOuterContext", from(Context.class, service));
    Robolectric.buildActivity(HomeScreen.class).setup();
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(ControlCenterService.class.getName(), started.getComponent().getClassName());
    controller.withIntent(started).create().startCommand(0, 1);
    return service;
  }

  protected void command(String extra, Intent intent) {
    controller.withIntent(intent.putExtra(extra, extra)).startCommand(0, 2);
  }

  /** The app's windows, less the finished HomeScreen's. */
  protected List<View> windows() {
    List<View> windows = new ArrayList<>();
    WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
      if (view.getClass().getName().startsWith("com.tl.")) {
        windows.add(view);
      }
    }
    return windows;
  }

  /** The first window of that type; BaseOverlayView finds a handle. */
  protected View window(Class<?> type) {
    for (View view : windows()) {
      if (type.isInstance(view) && (type != BaseOverlayView.class || !(view instanceof OverlayView))) {
        return view;
      }
    }
    return null;
  }

  protected ImageView handle() {
    return window(BaseOverlayView.class).findViewById(R.id.btn_control);
  }

  protected static void touch(View view, int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
  }

  /** A touch on the handle, then a release after an upward move: the panel stays open. */
  protected void open() {
    touch(handle(), MotionEvent.ACTION_DOWN, 100, 460);
    touch(handle(), MotionEvent.ACTION_MOVE, 100, 300);
    touch(handle(), MotionEvent.ACTION_UP, 100, 300);
  }

  /** A row of a list, after a layout wide enough for all of them. */
  protected View row(int list, int position) {
    View panel = window(OverlayView.class);
    panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    panel.layout(0, 0, 1080, 1920);
    return ((RecyclerView) panel.findViewById(list)).getChildAt(position);
  }

  @SuppressWarnings("unchecked")
  protected <T extends View> T view(int id) {
    return (T) window(OverlayView.class).findViewById(id);
  }

  protected void click(int id) {
    view(id).performClick();
  }

  protected boolean panelOpen() {
    return window(OverlayView.class) != null;
  }

  protected static int drawn(ImageView view) {
    return shadowOf(view.getDrawable()).getCreatedFromResId();
  }

  protected Intent nextActivity() {
    return shadowOf(app).getNextStartedActivity();
  }

  protected static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Installs an app with an icon and a launcher activity. */
  protected void install(String packageName) {
    shadowOf(app.getPackageManager()).addPackage(packageName);
    shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.MAGENTA));
    ComponentName main = new ComponentName(packageName, packageName + ".Main");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
  }
}
