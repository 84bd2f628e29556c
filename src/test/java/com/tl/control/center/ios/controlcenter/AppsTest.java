/*
 * Drives the running service through the panel's views and checks, using Robolectric's record of
 * started activities, what each favourite slot, shortcut row and button launches and whether the
 * panel then closed. Each test seeds the preferences or the package manager, calls start and open,
 * then clicks and reads nextActivity. Launching closes the panel, so each click is preceded by a
 * fresh open. Favourites are written straight into preferences under the keys AppPrefs reads.
 */
package com.tl.control.center.ios.controlcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tl.control.center.ios.controlcenter.activity.AddFavrateAppsActivity;
import com.tl.control.center.ios.controlcenter.activity.HomeScreen;
import com.tl.control.center.ios.controlcenter.service.PowerService;
import com.tl.control.center.ios.controlcenter.utils.PermissionDialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Favourite apps, shortcuts and the buttons that start other apps. */
public class AppsTest extends ControlCenterTestBase {

  /**
   * Throws a NullPointerException when no activity was started or the intent had no component.
   */
  private String launched() {
    return nextActivity().getComponent().getPackageName();
  }

  @Test
  public void savedAppsShowAndLaunchAndAnUninstalledOneKeepsItsSlot() throws Exception {
    install("com.example.mail");
    // Slot 2 names a package that is not installed, so it must show the default icon and launch
    // nothing.
    prefs.edit().putString("APP_1", "com.example.mail").putString("APP_TYPE_1", "APP")
        .putString("APP_2", "com.example.gone").putString("APP_TYPE_2", "APP").commit();
    start();
    open();
    // Both saved slots count, the uninstalled one included.
    assertEquals(2, ((RecyclerView) view(R.id.recyclerViewSelectedApps)).getAdapter().getItemCount());
    assertEquals(app.getPackageManager().getApplicationIcon("com.example.mail"),
        ((ImageView) row(R.id.recyclerViewSelectedApps, 0)).getDrawable());
    assertEquals(R.drawable.ic_default, drawn((ImageView) row(R.id.recyclerViewSelectedApps, 1)));
    row(R.id.recyclerViewSelectedApps, 0).performClick();
    assertEquals("com.example.mail", launched());
    assertFalse(panelOpen());
    open();
    click(R.id.imgApp1);
    assertEquals("com.example.mail", launched());
    open();
    click(R.id.imgApp2);
    // With no launchable package, the slot starts nothing and the panel stays open.
    assertNull(nextActivity());
    assertTrue(panelOpen());
  }

  @Test
  public void emptySlotOpensThePickerWhichFillsIt() {
    install("com.example.notes");
    start();
    open();
    // With no saved app, the selected-apps list is hidden.
    assertEquals(View.GONE, view(R.id.rlaySelectedAppsList).getVisibility());
    click(R.id.imgApp1);
    Intent picker = nextActivity();
    assertEquals(AddFavrateAppsActivity.class.getName(), picker.getComponent().getClassName());
    AddFavrateAppsActivity activity = Robolectric.buildActivity(AddFavrateAppsActivity.class, picker).setup().get();
    int notes = 0;
    // The picker lists every launcher activity the shadow knows, so the test searches for the
    // installed package's row instead of assuming it comes first.
    while (!activity.apps.get(notes).activityInfo.packageName.equals("com.example.notes")) {
      notes++;
    }
    shadowOf(activity.getListView()).performItemClick(notes);
    assertTrue(activity.isFinishing());
    open();
    assertEquals(1, ((RecyclerView) view(R.id.recyclerViewSelectedApps)).getAdapter().getItemCount());
    click(R.id.imgApp1);
    assertEquals("com.example.notes", launched());
  }

  @Test
  public void shortcutsStartTheirScreens() {
    start();
    // Expected actions for shortcut rows 1 to 5, in order; rows 6 and 7 are the back and power
    // rows tested below.
    String[] actions = {AlarmClock.ACTION_SET_ALARM, Intent.ACTION_MAIN, MediaStore.ACTION_IMAGE_CAPTURE,
        Settings.ACTION_WIRELESS_SETTINGS, Settings.ACTION_LOCATION_SOURCE_SETTINGS};
    for (int i = 0; i < actions.length; i++) {
      open();
      // row measures and lays out the panel first, so the RecyclerView has children to click.
      row(R.id.recyclerViewShortcuts1, i + 1).performClick();
      assertEquals(actions[i], nextActivity().getAction());
      assertFalse(panelOpen());
    }
  }

  @Test
  public void backAndPowerRunThroughPowerServiceOrAskForIt() {
    start();
    open();
    // PowerService.instance was reset to null, so back asks for the accessibility permission
    // instead of acting.
    row(R.id.recyclerViewShortcuts1, 6).performClick();
    Intent permission = nextActivity();
    assertEquals(PermissionDialogActivity.class.getName(), permission.getComponent().getClassName());
    assertEquals(2, permission.getIntExtra("PERMISSION_TYPE", 0));
    Robolectric.buildActivity(PermissionDialogActivity.class, permission).setup();
    assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextActivity().getAction());

    Settings.Secure.putInt(app.getContentResolver(), "accessibility_enabled", 1);
    Settings.Secure.putString(app.getContentResolver(), "enabled_accessibility_services",
        "com.controlcenter.icontrol/" + PowerService.class.getName());
    PowerService power = Robolectric.setupService(PowerService.class);
    // onServiceConnected is protected, so it is called by reflection; it is what sets
    // PowerService.instance.
    ReflectionHelpers.callInstanceMethod(power, "onServiceConnected");
    row(R.id.recyclerViewShortcuts1, 6).performClick();
    row(R.id.recyclerViewShortcuts1, 7).performClick();
    // Both rows acted through the service in click order, and neither started an activity.
    assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_POWER_DIALOG),
        shadowOf(power).getGlobalActionsPerformed());
    assertNull(nextActivity());
  }

  @Test
  public void buttonsStartTheirActivityAndCloseThePanel() {
    start();
    int[] buttons = {R.id.imgCalculator, R.id.imgCamera, R.id.imgLockMode, R.id.Setting};
    // The settings button starts HomeScreen by component, so its action is null.
    String[] actions = {Intent.ACTION_MAIN, MediaStore.ACTION_IMAGE_CAPTURE, AlarmClock.ACTION_SET_ALARM, null};
    for (int i = 0; i < buttons.length; i++) {
      open();
      click(buttons[i]);
      Intent started = nextActivity();
      assertEquals(actions[i], started.getAction());
      assertFalse(panelOpen());
      if (i == 0) {
        // The calculator intent is told apart by its category, because its action is plain MAIN.
        assertTrue(started.hasCategory(Intent.CATEGORY_APP_CALCULATOR));
      } else if (i == 3) {
        assertEquals(HomeScreen.class.getName(), started.getComponent().getClassName());
      }
    }
  }

  @Test
  public void calculatorFallsBackToAnAppNamedLikeOne() {
    install("com.example.calculator");
    // With this on, starting an intent that nothing resolves throws, which pushes the calculator
    // button past its category intent to the fallback.
    shadowOf(app).checkActivities(true);
    start();
    open();
    click(R.id.imgCalculator);
    assertEquals("com.example.calculator", launched());
    assertFalse(panelOpen());
  }
}
