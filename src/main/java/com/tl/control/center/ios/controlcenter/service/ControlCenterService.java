/*
 * Runs a long-lived Android service that docks a small handle window on the bottom, left or right
 * screen edge and, when the handle is touched, adds a full-screen overlay panel with radio
 * toggles, brightness and volume sliders, screen-timeout choices, favourite apps, shortcuts and
 * music controls. onCreate builds the fixed shortcut list and calls rebuildSideWindow, which adds
 * the handle and routes its touches to onTouch; onTouch calls showOverlay, drags the panel with
 * the finger and either springs it open or calls hideOverlay. Each time the panel opens, refreshUi
 * copies current device state into it. Music state arrives through a bound
 * NotificationControlService whose RemoteController callbacks reach MusicClientUpdateListener,
 * which also saves title, artist, artwork and play state in AppPrefs so a newly inflated panel can
 * show them. onStartCommand lets other components request notification, size, colour, transparency
 * or position changes through string extras.
 */
package com.tl.control.center.ios.controlcenter.service;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.app.NotificationCompat;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.tl.control.center.ios.controlcenter.R;
import com.tl.control.center.ios.controlcenter.activity.AddFavrateAppsActivity;
import com.tl.control.center.ios.controlcenter.activity.HomeScreen;
import com.tl.control.center.ios.controlcenter.broadcast.MainServiceBroadcaste;
import com.tl.control.center.ios.controlcenter.customwidgets.Custombar;
import com.tl.control.center.ios.controlcenter.helper.AppPrefs;
import com.tl.control.center.ios.controlcenter.helper.DeviceControls;
import com.tl.control.center.ios.controlcenter.helper.LocationHelper;
import com.tl.control.center.ios.controlcenter.model.AppInfo;
import com.tl.control.center.ios.controlcenter.overlay.AppClickListener;
import com.tl.control.center.ios.controlcenter.overlay.OverlayView;
import com.tl.control.center.ios.controlcenter.overlay.ShortcutClickListener;
import com.tl.control.center.ios.controlcenter.utils.PermissionDialogActivity;
import com.tl.control.center.ios.controlcenter.view.BaseOverlayView;
import com.tl.control.center.ios.controlcenter.view.SideHandleView;
import com.tl.control.center.ios.controlcenter.view.TopHandleView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

public class ControlCenterService extends Service implements View.OnTouchListener,
    View.OnClickListener, SeekBar.OnSeekBarChangeListener {

  /**
   * Set to the service itself in onCreate; every receiver registration, intent launch and bind in
   * this class goes through it.
   */
  public Context context;
  //Đối tượng quản lý việc add/remove view từ service.
  public WindowManager windowManager;
  /**
   * Created in bindRemoteControl only on KitKat or later and only when this package is an enabled
   * notification listener; NotificationServiceConnection passes it to the bound service, so it
   * stays null when those conditions fail.
   */
  public RemoteController.OnClientUpdateListener clientUpdateListener;
  //Khai báo các view:
  public View handleView;

  public FrameLayout frameMain;

  public ImageView
      brightnessIcon,
      volumeIcon,
      musicIcon,
      playSongIcon, //Nút nhạc hiển thị ở màn hình chính nút chơi nhạc/tạm dừng
      nextSongIcon, //Nút nhạc hiển thị ở màn hình chính nút qua bài sau
      previousSongIcon, //Nút nhạc hiển thị ở màn hình chính nút quay lại bài trước
      backgroundImage, //Hình ảnh nền của service
      app1Icon, //Nút mở 1 ứng dụng bất kì ở trên thanh công cụ
      app2Icon, //Nút mở 1 ứng dụng bất kì ở trên thanh công cụ
      app3Icon, //Nút mở 1 ứng dụng bất kì ở trên thanh công cụ
      app4Icon, //Nút mở 1 ứng dụng bất kì ở trên thanh công cụ
      calculatorIcon, //Nút mở ứng dụng máy tính
      airplaneIcon, //Nút bật tắt chế độ máy bay
      wifiIcon, //Nút bật tắt wifi
      bluetoothIcon, //Nút bật tắt bluetooth
      orientationIcon, //Nút bật tắt xoay màn hình
      flashlightIcon, //Nút bật đèn pin
      lockModeIcon, //Nút mở màn hình đặt báo thức
      nightModeIcon, //Nút bật tắt chế độ im lặng
      mobileDataIcon, //Nút mở cài đặt dữ liệu di động
      cameraIcon, //Nút chụp ảnh
      secondBrightnessIcon, //Biểu tượng của thanh trượt độ sáng phóng to
      controlButton; //Nút hiển thị service trên màn hình điện thoại

  public TextView timer15sView; //Timer set 15s
  public TextView timer30sView; //Timer set 30s
  public TextView timer1mView; //Timer set 1m
  public TextView timer2mView; //Timer set 2m
  public TextView timer10mView; //Timer set 10m
  public TextView timer30mView; //Timer set 30m
  public TextView songNameView; //Bài hát ở chế độ điều khiển nhanh
  public TextView singerNameView; //Tên ca sĩ ở chế độ điều khiển nhanh
  public LinearLayout mainControlLayout; //Chứa control của main page
  public RelativeLayout fullScreenTimeLayout; //Chứa màn hình timer
  public RelativeLayout screenTimeLayout; //Nút ở giữa màn hình để kích hoạt layout tạo timer
  public RelativeLayout serviceLayout; //Chứa cả controller
  public RelativeLayout selectedAppsArrowLeftLayout;
  public RelativeLayout selectedAppsArrowRightLayout;
  public RelativeLayout shortcutsArrowLeftLayout;
  public RelativeLayout shortcutsArrowRightLayout;
  public LinearLayout musicControlLayout;
  public LinearLayout closePageLayout; //Layout cần ấn để đóng cả trang
  public LinearLayout iconControlLayout; //Layout chứa nút controller, để lắng nghe touch để drag service
  public RecyclerView selectedAppsRecycler = null;
  public RecyclerView shortcutsRecycler = null;
  public RelativeLayout selectedAppsLayout = null;
  public RelativeLayout shortcutsLayout = null;
  public LinearLayoutManager selectedAppsLayoutManager;
  public LinearLayoutManager shortcutsLayoutManager;
  /**
   * Rebuilt by refreshUi from the eight app slots in preferences; SelectedAppsAdapter binds rows
   * from this list by position, so its order is the order of the filled slots.
   */
  public ArrayList<AppItem> appItems = new ArrayList<>();
  /**
   * Filled once in onCreate with eight entries; the position of each entry is its place in the
   * shortcut row, and FavoriteShortcutAdapter picks some icons by the entry's key.
   */
  public ArrayList<AppItem> shortcutItems = new ArrayList<>();
  public SelectedAppsAdapter appsAdapter;
  public FavoriteShortcutAdapter shortcutsAdapter;
  public IntentFilter closeFilter;
  public BroadcastReceiver closeDialogReceiver;
  public Custombar brightnessBar;

  /**
   * Kept in step with the player by MusicClientUpdateListener; the play button reads it to decide
   * whether to send a pause key or a play key.
   */
  public boolean musicPlaying = false;
  public AudioManager audioManager;
  /**
   * True while the screen-timeout page is shown; every tap on the screen-time controls or a
   * timeout choice flips it, so it matches what setScreenTimeVisible last showed.
   */
  public boolean timerToggled = false;
  /**
   * Snapshot set by refreshUi; FavoriteShortcutAdapter reads it when it binds the hotspot shortcut
   * icon.
   */
  public boolean dataDisabled = false;
  /**
   * Snapshot set by refreshUi from the GPS provider state; FavoriteShortcutAdapter reads it when
   * it binds the location shortcut icon.
   */
  public boolean gpsEnabled = false;
  public Custombar volumeBar;
  public Custombar ringVolumeBar;
  public Custombar mediaVolumeBar;
  public Custombar alarmVolumeBar;

  public RelativeLayout brightnessMainLayout;
  public LinearLayout brightnessPanelLayout;
  public LinearLayout volumeSeekLayout;
  public Custombar secondBrightnessBar; //Custombar

  /**
   * Read once in onCreate; onTouch subtracts these sizes so the panel edge follows the finger
   * while it is dragged.
   */
  public int screenWidth; //Chiều rộng của màn hình
  public int screenHeight; //Chiều cao của màn hình
  /**
   * The last two raw touch positions on the drag axis; at ACTION_UP their order tells which way
   * the finger last moved, and that direction decides between opening and closing the panel.
   */
  public float previousX = 0;
  public float previousY = 0;
  public float currentX = 0;
  public float currentY = 0;

  /**
   * Null whenever the panel is not on screen; showOverlay inflates and adds the window only while
   * it is null, and hideOverlay sets it back to null after removing the window.
   */
  public View overlayRoot;
  /**
   * Parent that the panel layout is inflated into; overlayRoot is what inflate returns.
   */
  public BaseOverlayView overlayView;

  //Khai báo các đối tượng kết nối BroadCast
  public MainServiceBroadcaste screenReceiver;
  public DeviceControls deviceControls;

  /**
   * Zero stands for "no custom background chosen" in the INDEX_BACKGROUND_CUSTOM preference;
   * showOverlay compares against it before it indexes the background array.
   */
  public static final int defaultValue = 0;

  /**
   * Set to true only at the end of onServiceConnected, after notificationService and its listener
   * are in place; the music buttons do nothing while it is false.
   */
  public boolean serviceBound = false;
  /**
   * The bound service instance, set in onServiceConnected; media keys and the RemoteController
   * registration go through it.
   */
  public NotificationControlService notificationService;

  public AppPrefs prefs;
  /**
   * Shared by the handle window and the panel window; each builder replaces it, so it holds
   * whichever window was configured last.
   */
  public WindowManager.LayoutParams layoutParams;


  /**
   * Holds the handle for the left or right edge. At most one of this field and firstHandleView is
   * set, because rebuildSideWindow removes both before it creates a new one.
   */
  public SideHandleView sideHandleView;
  /**
   * Holds the handle when the stored position is the bottom edge (value 2).
   */
  public TopHandleView firstHandleView;
  public LayoutInflater layoutInflater;

  /**
   * One connection object is used for both bindService and unbindService; unbinding only works
   * with the same instance that was bound.
   */
  public ServiceConnection serviceConnection = new NotificationServiceConnection();

  public ControlCenterService() {
    new Handler();
  }

  //Thực hiện một global action qua PowerService, nếu chưa được cấp quyền trợ năng thì mở màn hình xin quyền
  public static void performGlobalAction(ControlCenterService service, int action) {
    // Builds the flattened component name package/class in the form the system stores in the
    // enabled accessibility services setting, so it can be matched against the entries there.
    String serviceName = service.getPackageName()
        + "/com.tl.control.center.ios.controlcenter.service.PowerService";
    int accessibilityEnabled;
    // A missing accessibility_enabled setting counts as off, so the list of services is not read
    // and the permission screen is opened.
    try {
      accessibilityEnabled = Settings.Secure.getInt(service.getContentResolver(), "accessibility_enabled");
    } catch (Settings.SettingNotFoundException e) {
      e.printStackTrace();
      accessibilityEnabled = 0;
    }
    // The setting is a colon-separated list of component names. The splitter walks it entry by
    // entry and compares each one without regard to case; for "a/.X:pkg/…PowerService" the second
    // entry matches and the loop stops.
    TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
    boolean serviceEnabled = false;
    if (accessibilityEnabled == 1) {
      String enabledServices = Settings.Secure.getString(service.getContentResolver(),
          "enabled_accessibility_services");
      if (enabledServices != null) {
        splitter.setString(enabledServices);
        while (splitter.hasNext()) {
          if (splitter.next().equalsIgnoreCase(serviceName)) {
            serviceEnabled = true;
            break;
          }
        }
      }
    }
    Intent intent;
    // Not listed as enabled: the user is sent to the permission activity rather than attempting
    // the action.
    if (!serviceEnabled) {
      Log.v("1", "no acess");
      intent = new Intent(service, PermissionDialogActivity.class);
    } else {
      // The setting can list the service before its static instance has been set; with a null
      // instance the code falls through to the permission screen as well.
      AccessibilityService powerService = PowerService.instance;
      if (powerService != null) {
        // Any exception from the global action shows a short toast and returns without opening the
        // permission screen.
        try {
          powerService.performGlobalAction(action);
          return;
        } catch (Exception e) {
          Toast.makeText(service, "Not support", Toast.LENGTH_SHORT).show();
          return;
        }
      }
      Log.v("2", "no acess");
      intent = new Intent(service, PermissionDialogActivity.class);
    }
    // Both fall-through paths open the same activity with the same extra. NEW_TASK is required
    // because a Service has no activity task to start an activity into.
    intent.putExtra("PERMISSION_TYPE", 2);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    service.startActivity(intent);
  }

  /**
   * Returns null, so this service is only started, never bound by clients.
   */
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The shortcut row is built once per service life. The keys "torch", "location" and "hotspot"
    // are matched by FavoriteShortcutAdapter, which replaces the stored icon for those three when
    // it binds them.
    AppItem appInfo1 = new AppItem();
    appInfo1.key = "torch";
    appInfo1.shortcutIcon = getResources().getDrawable(R.drawable.flash_off);
    shortcutItems.add(appInfo1);


    AppItem appInfo2 = new AppItem();
    appInfo2.key = "clock";
    appInfo2.shortcutIcon = getResources().getDrawable(R.drawable.ic_clockmode);
    shortcutItems.add(appInfo2);

    AppItem appInfo3 = new AppItem();
    appInfo3.key = "calculater";
    appInfo3.shortcutIcon = getResources().getDrawable(R.drawable.ic_calculator);
    shortcutItems.add(appInfo3);

    AppItem appInfo4 = new AppItem();
    appInfo4.key = "camera";
    appInfo4.shortcutIcon = getResources().getDrawable(R.drawable.ic_camera);
    shortcutItems.add(appInfo4);

    AppItem appInfo5 = new AppItem();
    appInfo5.key = "hotspot";
    appInfo5.shortcutIcon = getResources().getDrawable(R.drawable.flash_off);
    shortcutItems.add(appInfo5);

    AppItem appInfo6 = new AppItem();
    appInfo6.key = "location";
    appInfo6.shortcutIcon = getResources().getDrawable(R.drawable.ic_clockmode);
    shortcutItems.add(appInfo6);

    AppItem appInfo7 = new AppItem();
    appInfo7.key = "back";
    appInfo7.shortcutIcon = getResources().getDrawable(R.drawable.ic_back);
    shortcutItems.add(appInfo7);

    AppItem appInfo8 = new AppItem();
    appInfo8.key = "power";
    appInfo8.shortcutIcon = getResources().getDrawable(R.drawable.ic_power_off);
    shortcutItems.add(appInfo8);

    // The window manager, context, prefs and deviceControls must all exist before
    // rebuildSideWindow, which reads the stored position, icon size, colour and transparency.
    windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    context = this;
    // The field is declared further down but assigned here; refreshUi reads it each time the panel
    // opens.
    locationHelper = new LocationHelper(this);
    //Lấy chiều rộng và cao của màn hình sử dụng khi cần mở service ở cạnh của màn hình
    screenHeight = getResources().getDisplayMetrics().heightPixels;
    screenWidth = getResources().getDisplayMetrics().widthPixels;
    prefs = new AppPrefs(this);
    deviceControls = new DeviceControls(this);

    // The persistent notification is posted only when the user has enabled it; onStartCommand can
    // post or cancel it later.
    if (prefs.isNotificationEnabled()) {
      showNotification();
    }
    // setupControlButton reads handleView, which rebuildSideWindow inflates, so the handle must be
    // built first.
    rebuildSideWindow();
    setupControlButton();
    registerScreenReceiver();


    bindRemoteControl();
  }


  public LocationHelper locationHelper;

  /**
   * Binds to NotificationControlService only when the enabled notification listeners setting
   * contains this app's package name. The check is a substring match on the raw setting. This runs
   * from onCreate, rebuildSideWindow and each refreshUi.
   */
  public final void bindRemoteControl() {
    String notificationListeners = Settings.Secure.getString(getContentResolver(),
        "enabled_notification_listeners");
    if (notificationListeners != null && notificationListeners.contains(
        getApplicationContext().getPackageName())) {
      try {
        // BIND_AUTO_CREATE starts the target service if needed; the binder arrives later through
        // NotificationServiceConnection.onServiceConnected. Binding failures are printed and
        // ignored.
        Intent bindIntent = new Intent(NotificationControlService.BIND_RC_CONTROL_SERVICE);
        bindIntent.setPackage("com.controlcenter.icontrol");
        context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // A new listener is created on each call. The connection callback is delivered on the main
      // thread after this method returns, so it always reads the listener assigned here.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        clientUpdateListener = new MusicClientUpdateListener();
      }
    }
  }


  //Layout để add vào windowService
  public final void showOverlay() {


    // Inflation, the window add and the receiver registration happen only while overlayRoot is
    // null. The view lookups and listener setup below run on every call, so repeated touches
    // rebind the same views to the same fields.
    if (overlayRoot == null) {
      overlayView = new OverlayView(this, this);
      overlayView.setFocusable(true);
      layoutInflater = LayoutInflater.from(this);
      overlayRoot = layoutInflater.inflate(R.layout.main_service_center, overlayView);

      windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
      int windowType;

      // From Android O an app overlay must use TYPE_APPLICATION_OVERLAY; earlier releases use
      // TYPE_PHONE.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
      } else {
        windowType = WindowManager.LayoutParams.TYPE_PHONE;
      }
      layoutParams = new WindowManager.LayoutParams(windowType);

      layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
      layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
      // NOT_TOUCH_MODAL lets touches outside the window reach windows behind it. KEEP_SCREEN_ON
      // holds the screen awake while the panel is shown. LAYOUT_IN_SCREEN and FULLSCREEN let the
      // panel cover the status bar area.
      layoutParams.flags =
          WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
              | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
      layoutParams.format = PixelFormat.TRANSLUCENT;

      layoutParams.gravity = Gravity.START | Gravity.TOP;

      // The freshly inflated root is not attached yet, so both removal attempts normally throw;
      // the exceptions are printed and the add below proceeds.
      try {
        windowManager.removeView(overlayRoot);
      } catch (Exception e) {
        e.printStackTrace();
      }
      try {
        windowManager.removeViewImmediate(overlayRoot);
      } catch (Exception e) {
        e.printStackTrace();
      }

      windowManager.addView(overlayRoot, layoutParams);

      // Đóng layout service khi hệ thống yêu cầu đóng các dialog
      closeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
      closeDialogReceiver = new CloseDialogReceiver();
      context.registerReceiver(closeDialogReceiver, closeFilter);
    }

    frameMain = overlayRoot.findViewById(R.id.layFrameMain);
    closePageLayout = overlayRoot.findViewById(R.id.layClosePage);
    screenTimeLayout = overlayRoot.findViewById(R.id.rlayScreenTime);
    backgroundImage = overlayRoot.findViewById(R.id.imgMainBackground);
    airplaneIcon = overlayRoot.findViewById(R.id.imgAirplaneMode);
    mobileDataIcon = overlayRoot.findViewById(R.id.imgMobileData);
    wifiIcon = overlayRoot.findViewById(R.id.imgWifi);
    bluetoothIcon = overlayRoot.findViewById(R.id.imgBluetooth);
    orientationIcon = overlayRoot.findViewById(R.id.imgOrientation);
    settingsIcon = overlayRoot.findViewById(R.id.Setting);
    nightModeIcon = overlayRoot.findViewById(R.id.imgNightMode);
    flashlightIcon = overlayRoot.findViewById(R.id.imgFlashLight);
    lockModeIcon = overlayRoot.findViewById(R.id.imgLockMode);
    calculatorIcon = overlayRoot.findViewById(R.id.imgCalculator);
    cameraIcon = overlayRoot.findViewById(R.id.imgCamera);
    fullScreenTimeLayout = overlayRoot.findViewById(R.id.rlayFullScreenTime);

    //Các biến để cuộn Appselect
    mainControlLayout = overlayRoot.findViewById(R.id.layControlerMain);
    LinearLayout appNextLayout = overlayRoot.findViewById(R.id.layControlAppNext);

    selectedAppsLayout = overlayRoot.findViewById(R.id.rlaySelectedAppsList);

    selectedAppsArrowLeftLayout = overlayRoot.findViewById(R.id.rlayAppsArrowLeft);
    selectedAppsArrowRightLayout = overlayRoot.findViewById(R.id.rlayAppsArrowRight);
    selectedAppsRecycler = overlayRoot.findViewById(R.id.recyclerViewSelectedApps);

    shortcutsLayout = overlayRoot.findViewById(R.id.rlayShortcutsList);

    shortcutsArrowLeftLayout = overlayRoot.findViewById(R.id.rlayShortcutsLeftArrow);
    shortcutsArrowRightLayout = overlayRoot.findViewById(R.id.rlayShortcutsArrowRight);

    shortcutsRecycler = overlayRoot.findViewById(R.id.recyclerViewShortcuts1);

    selectedAppsRecycler.setHasFixedSize(true);
    shortcutsRecycler.setHasFixedSize(true);
    // Each manager is built vertical and then switched to horizontal, so both lists scroll
    // sideways.
    selectedAppsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    selectedAppsLayoutManager
        .setOrientation(LinearLayoutManager.HORIZONTAL);
    shortcutsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    shortcutsLayoutManager
        .setOrientation(LinearLayoutManager.HORIZONTAL);

    selectedAppsRecycler.setLayoutManager(selectedAppsLayoutManager);
    selectedAppsRecycler.setNestedScrollingEnabled(false);
    shortcutsRecycler.setLayoutManager(shortcutsLayoutManager);
    shortcutsRecycler.setNestedScrollingEnabled(false);

    //Đặt tất cả On Click
    selectedAppsArrowLeftLayout.setOnClickListener(this);
    selectedAppsArrowRightLayout.setOnClickListener(this);
    shortcutsArrowLeftLayout.setOnClickListener(this);
    shortcutsArrowRightLayout.setOnClickListener(this);
    closePageLayout.setOnClickListener(this);
    screenTimeLayout.setOnClickListener(this);
    airplaneIcon.setOnClickListener(this);
    mobileDataIcon.setOnClickListener(this);
    wifiIcon.setOnClickListener(this);
    bluetoothIcon.setOnClickListener(this);
    orientationIcon.setOnClickListener(this);
    settingsIcon.setOnClickListener(this);
    nightModeIcon.setOnClickListener(this);
    flashlightIcon.setOnClickListener(this);
    lockModeIcon.setOnClickListener(this);
    calculatorIcon.setOnClickListener(this);
    cameraIcon.setOnClickListener(this);
    fullScreenTimeLayout.setOnClickListener(this);

    timer15sView = overlayRoot.findViewById(R.id.tv15s);
    timer30sView = overlayRoot.findViewById(R.id.tv30s);
    timer1mView = overlayRoot.findViewById(R.id.tv1m);
    timer2mView = overlayRoot.findViewById(R.id.tv2m);
    timer10mView = overlayRoot.findViewById(R.id.tv10m);
    timer30mView = overlayRoot.findViewById(R.id.tv30m);

    timer15sView.setOnClickListener(this);
    timer30sView.setOnClickListener(this);
    timer1mView.setOnClickListener(this);
    timer2mView.setOnClickListener(this);
    timer10mView.setOnClickListener(this);
    timer30mView.setOnClickListener(this);

    brightnessIcon = overlayRoot.findViewById(R.id.imgLightness);
    brightnessBar = overlayRoot.findViewById(R.id.custBarLightness);
    volumeIcon = overlayRoot.findViewById(R.id.imgVolumn);
    volumeBar = overlayRoot.findViewById(R.id.custBarVolumn);
    app1Icon = overlayRoot.findViewById(R.id.imgApp1);
    app2Icon = overlayRoot.findViewById(R.id.imgApp2);
    app3Icon = overlayRoot.findViewById(R.id.imgApp3);
    app4Icon = overlayRoot.findViewById(R.id.imgApp4);

    app1Icon.setOnClickListener(this);
    app2Icon.setOnClickListener(this);
    app3Icon.setOnClickListener(this);
    app4Icon.setOnClickListener(this);

    musicIcon = overlayRoot.findViewById(R.id.imgMusic);
    previousSongIcon = overlayRoot.findViewById(R.id.imgPreviousSong);
    playSongIcon = overlayRoot.findViewById(R.id.imgPlaySong);
    nextSongIcon = overlayRoot.findViewById(R.id.imgNextSong);
    songNameView = overlayRoot.findViewById(R.id.tvSongName);
    singerNameView = overlayRoot.findViewById(R.id.tvSingerName);
    musicControlLayout = overlayRoot.findViewById(R.id.layMusicControl);

    musicIcon.setOnClickListener(this);
    previousSongIcon.setOnClickListener(this);
    playSongIcon.setOnClickListener(this);
    nextSongIcon.setOnClickListener(this);
    musicControlLayout.setOnClickListener(this);

    // Restores the last title and artist saved by MusicClientUpdateListener, so the panel shows
    // them before any new callback arrives.
    singerNameView.setText(prefs.sharedPrefs.getString("SINGER_NAME", ""));
    songNameView.setText(prefs.sharedPrefs.getString("MUSIC_NAME",
        prefs.context.getString(R.string.str_default_music)));

    brightnessMainLayout = overlayRoot.findViewById(R.id.rlayBrightnessMain);

    //Thêm audioManager
    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    volumeSeekLayout = overlayRoot.findViewById(R.id.rlayVolumeSeekbarMain);
    // The volume and brightness detail panels start hidden; the touch listeners below swap them
    // with mainControlLayout.
    volumeSeekLayout.setVisibility(View.GONE);
    //Thêm màn hình chờ trượt độ sáng
    brightnessPanelLayout = overlayRoot.findViewById(R.id.rlayBrightnessMain2);
    brightnessPanelLayout.setVisibility(View.GONE);
    secondBrightnessIcon = overlayRoot.findViewById(R.id.imgBrightness2);
    secondBrightnessBar = overlayRoot.findViewById(R.id.custBrightness2);
    // The enlarged brightness bar is loaded from current device brightness, and its changes go to
    // onProgressChanged under its own id.
    deviceControls.setupBrightnessBar(secondBrightnessBar, secondBrightnessIcon);
    secondBrightnessBar.setOnSeekBarChangeListener(this);

    ringVolumeBar = overlayRoot.findViewById(R.id.custBarVolumeRing);
    mediaVolumeBar = overlayRoot.findViewById(R.id.custVolumeMedia);
    alarmVolumeBar = overlayRoot.findViewById(R.id.custVolumeAlaram);
    // Touching the main volume bar opens the volume detail panel, and touching that panel returns
    // to the main controls. A long press on the brightness area opens the brightness detail panel,
    // and touching it returns.
    volumeBar.setOnTouchListener(new VolumeBarTouchListener());
    volumeSeekLayout.setOnTouchListener(new VolumePanelTouchListener());
    brightnessMainLayout.setOnLongClickListener(new BrightnessLongClickListener());
    brightnessPanelLayout.setOnTouchListener(new BrightnessPanelTouchListener());
    // Indexed by INDEX_BACKGROUND_CUSTOM. Index 0 is the default image, but zero means "none
    // chosen", so the custom path only uses indices 1 to 5.
    final Drawable[] backgroundImages = {getResources().getDrawable(R.drawable.btn_background_j_default),
        getResources().getDrawable(R.drawable.bg_two),
        getResources().getDrawable(R.drawable.bg_three),
        getResources().getDrawable(R.drawable.bg_four),
        getResources().getDrawable(R.drawable.bg_five),
        getResources().getDrawable(R.drawable.bg_six)};

    // Album art saved by earlier music callbacks, or the app icon when none is stored.
    if (prefs.getAlbumArt() != null) {
      musicIcon.setImageBitmap(prefs.getAlbumArt());
    } else {
      musicIcon.setImageResource(R.drawable.iconapp_round);
    }

    if (prefs.sharedPrefs.getBoolean("STATUS_PLAY", false)) {
      playSongIcon.setImageResource(R.drawable.ic_pause);
    } else {
      playSongIcon.setImageResource(R.drawable.ic_play);
    }
    serviceLayout = overlayRoot.findViewById(R.id.layMainService);

    // INDEX_BACKGROUND defaults to 2. Value 0 gives a transparent background and 1 a blurred copy
    // of the wallpaper. Value 2 gives the chosen custom image blurred, or the default image when
    // none is chosen; an index past the array's six entries throws, and the catch also falls back
    // to the default. Value 3 gives a fixed image drawn at alpha 30 of 255. For example, custom
    // index 3 blurs bg_four.
    int indexBackground = prefs.sharedPrefs.getInt("INDEX_BACKGROUND", 2);
    switch (indexBackground) {
      case 0:
        backgroundImage.setBackgroundColor(Color.TRANSPARENT);
        break;
      case 1: {
        // Làm mờ hình nền hiện tại của thiết bị
        Bitmap wallpaper = drawableToBitmap(WallpaperManager.getInstance(this).getDrawable());
        Blurry.with(context).from(wallpaper).into(backgroundImage);
        break;
      }
      case 2:
        if (prefs.sharedPrefs.getInt("INDEX_BACKGROUND_CUSTOM", defaultValue) != defaultValue) {
          backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
          try {
            Bitmap customBackground = drawableToBitmap(
                backgroundImages[prefs.sharedPrefs.getInt("INDEX_BACKGROUND_CUSTOM", defaultValue)]);
            Blurry.with(context).from(customBackground).into(backgroundImage);
            break;
          } catch (Exception e2) {
            // Lỗi thì dùng nền mặc định bên dưới
          }
        }
        backgroundImage.setImageResource(R.drawable.btn_background_j_default);
        break;
      case 3:
        backgroundImage.setBackgroundResource(R.drawable.backgrund_s_screen);
        backgroundImage.setImageAlpha(30);
        break;
      default:
        break;
    }

    // Fills the newly shown panel with current toggle, slider and app state.
    refreshUi();
  }


  /**
   * Returns the drawable's own bitmap when it already wraps one. Otherwise it renders the drawable
   * into a new ARGB_8888 bitmap at its intrinsic size. A drawable that reports no intrinsic size,
   * such as a plain colour, is rendered into a 1×1 bitmap.
   */
  public static Bitmap drawableToBitmap(Drawable drawable) {
    if (drawable instanceof BitmapDrawable) {
      BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
      if (bitmapDrawable.getBitmap() != null) {
        return bitmapDrawable.getBitmap();
      }
    }
    Bitmap bitmap = drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0 ? Bitmap
        .createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        : Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    // draw() paints within the drawable's bounds, so the bounds are set to the whole canvas first.
    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    drawable.draw(canvas);
    return bitmap;
  }


  //Hide main overlay view
  public final void hideOverlay() {
    // Does nothing when the panel is not shown. The order is: drop the close-dialog receiver,
    // remove the window, release the camera held for the flashlight, clear overlayRoot, then
    // detach from the media service.
    if (overlayRoot != null) {
      if (closeDialogReceiver != null) {
        context.unregisterReceiver(closeDialogReceiver);
        closeDialogReceiver = null;
      }
      if (overlayRoot != null) {
        windowManager.removeView(overlayRoot);
        deviceControls.releaseCamera();
        overlayRoot = null;

        try {
          // The RemoteController is unregistered only after a connection has completed.
          // unbindService throws if nothing is bound, and the catch absorbs that.
          if (serviceBound) {
            ((AudioManager) notificationService.context.getSystemService(Context.AUDIO_SERVICE))
                .unregisterRemoteController(notificationService.remoteController);
          }
          context.unbindService(serviceConnection);
        } catch (Exception exception) {
          // Service có thể chưa được bind
        }
        return;
      }
      deviceControls.releaseCamera();
    }
  }

  /**
   * Posts the app's persistent notification. The RemoteViews layout shows the icon and two lines
   * of text, and a tap opens HomeScreen.
   */
  public final void showNotification() {

    Intent homeIntent = new Intent(context, HomeScreen.class);
    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Request code 100 with FLAG_UPDATE_CURRENT reuses one PendingIntent across repeated calls
    // instead of creating a new one each time.
    PendingIntent pIntent = PendingIntent.getActivity(context, 100, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_push);
    contentView.setImageViewResource(R.id.img_icon, R.drawable.iconapp_round);
    contentView.setTextViewText(R.id.tv_title, "Control Center");
    contentView.setTextViewText(R.id.tv_des, "Open Application");
    NotificationCompat.Builder builder =
        new NotificationCompat.Builder(context, null);

    builder.setSmallIcon(R.drawable.ic_radio_button_unchecked);
    builder.setContent(contentView);
    Notification notification = builder.build();
    notification.contentIntent = pIntent;
    // AUTO_CANCEL removes the notification when it is tapped, and NO_CLEAR keeps it from being
    // removed by clear-all.
    notification.flags |= Notification.FLAG_AUTO_CANCEL;
    notification.flags |= Notification.FLAG_NO_CLEAR;
    NotificationManager notificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    // The fixed id 1 makes each call replace the previous notification rather than add another;
    // onStartCommand and onDestroy remove it with cancelAll.
    notificationManager.notify(1, notification);
  }

  public ImageView settingsIcon;

  /**
   * Dispatches every click registered in showOverlay by view id. Actions that open another screen
   * call hideOverlay so the panel does not cover it; in-place toggles leave the panel open.
   */
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.layClosePage:
        hideOverlay();
        break;
      case R.id.rlayAppsArrowLeft:
        // The left arrow scrolls to the first item. The right arrow scrolls to the last one and is
        // wrapped in try because refreshUi sets a null adapter when no apps are selected.
        selectedAppsRecycler.smoothScrollToPosition(0);
        break;
      case R.id.rlayAppsArrowRight:
        try {
          selectedAppsRecycler.smoothScrollToPosition(selectedAppsRecycler.getAdapter().getItemCount() - 1);

        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      case R.id.rlayShortcutsLeftArrow:
        shortcutsRecycler.smoothScrollToPosition(0);
        break;
      case R.id.rlayShortcutsArrowRight:
        try {
          shortcutsRecycler.smoothScrollToPosition(shortcutsRecycler.getAdapter().getItemCount() - 1);
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      // Both the centre button and the full timer page toggle the page, so tapping the page
      // background closes it.
      case R.id.rlayScreenTime:
        timerToggled = !timerToggled;
        setScreenTimeVisible(timerToggled);
        break;

      case R.id.rlayFullScreenTime:
        timerToggled = !timerToggled;
        setScreenTimeVisible(timerToggled);
        break;


      // Each choice sets the screen-off timeout in milliseconds, for example 15 × 1000 = 15000 and
      // 30 × 60 × 1000 = 1800000. It then hides the page and flips the flag back, so the next
      // screen-time tap shows the page again.
      case R.id.tv15s:
        timerToggled = !timerToggled;
        deviceControls.setScreenTimeout(15 * 1000);
        setScreenTimeVisible(false);
        break;
      case R.id.tv30s:
        timerToggled = !timerToggled;
        deviceControls.setScreenTimeout(30 * 1000);
        setScreenTimeVisible(false);
        break;
      case R.id.tv1m:
        timerToggled = !timerToggled;
        deviceControls.setScreenTimeout(1 * 60 * 1000);
        setScreenTimeVisible(false);
        break;
      case R.id.tv2m:
        deviceControls.setScreenTimeout(2 * 60 * 1000);
        timerToggled = !timerToggled;
        setScreenTimeVisible(false);
        break;
      case R.id.tv10m:
        deviceControls.setScreenTimeout(10 * 60 * 1000);
        timerToggled = !timerToggled;
        setScreenTimeVisible(false);
        break;
      case R.id.tv30m:
        deviceControls.setScreenTimeout(30 * 60 * 1000);
        timerToggled = !timerToggled;
        setScreenTimeVisible(false);
        break;

      case R.id.imgAirplaneMode:
        // Up to Jelly Bean the setting can be written directly and the change broadcast. From API
        // 17 airplane mode is a global setting that ordinary apps cannot write, so the code uses a
        // root shell when available, or opens the airplane mode settings screen.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
          int newState = deviceControls.isAirplaneModeOn(context) ? 0 : 1;
          ContentResolver contentResolver = context.getContentResolver();
          Settings.System.putInt(contentResolver, "airplane_mode_on", newState);
          Intent airplaneIntent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
          airplaneIntent.putExtra("state", newState != 0);
          context.sendBroadcast(airplaneIntent);
        } else {
          // Kiểm tra thiết bị đã root chưa
          boolean rooted = false;
          // Three checks treat the device as rooted: build tags containing test-keys, an installed
          // Superuser package file, or a successful "which su" at one of three paths.
          String buildTags = Build.TAGS;
          if (buildTags != null && buildTags.contains("test-keys")) {
            rooted = true;
          } else {
            try {
              rooted = new File("/system/app/Superuser.apk").exists();
            } catch (Exception e) {
              // Không đọc được file hệ thống
            }
            if (!rooted) {
              rooted = DeviceControls.canRunCommand("/system/xbin/which su")
                  || DeviceControls.canRunCommand("/system/bin/which su")
                  || DeviceControls.canRunCommand("which su");
            }
          }
          // The new state is the inverse of the current one (on gives 0, off gives 1); the shell
          // writes the global setting and then broadcasts the change with that state.
          if (rooted) {
            int newState = deviceControls.isAirplaneModeOn(context) ? 0 : 1;
            deviceControls.runAsRoot(context, "-c", "settings put global airplane_mode_on " + newState);
            deviceControls.runAsRoot(context, "-c",
                "am broadcast -a android.intent.action.AIRPLANE_MODE --ez state " + newState);
          } else {
            try {
              Intent airplaneSettingsIntent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
              airplaneSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              context.startActivity(airplaneSettingsIntent);
            } catch (ActivityNotFoundException e) {
              Log.e("Khoa", "Setting screen not found due to: " + e.fillInStackTrace());
            }
          }
        }
        // The icon is read back after the change; on the settings-screen path the state has not
        // changed yet, so the icon shows the current state.
        airplaneIcon.setImageResource(
            deviceControls.isAirplaneModeOn(context) ? R.drawable.airplane_on : R.drawable.airplane_off);
        hideOverlay();
        break;
      case R.id.imgMobileData:
        // Either branch opens the general settings screen, whatever the mobile data state.
        Intent dataSettingsIntent = deviceControls.isMobileDataOn() ? new Intent(Settings.ACTION_SETTINGS)
            : new Intent(Settings.ACTION_SETTINGS);
        dataSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        deviceControls.context.startActivity(dataSettingsIntent);
        hideOverlay();
        break;
      case R.id.imgWifi:
        int wifiIconRes;
        // The icon is set to the requested state rather than read back from the Wi-Fi manager.
        if (deviceControls.wifiManager.isWifiEnabled()) {
          deviceControls.wifiManager.setWifiEnabled(false);
          wifiIconRes = R.drawable.ic_wifi_off;
        } else {
          deviceControls.wifiManager.setWifiEnabled(true);
          wifiIconRes = R.drawable.ic_wifi_on;
        }
        wifiIcon.setImageResource(wifiIconRes);
        break;
      case R.id.imgBluetooth:
        boolean bluetoothEnabled;
        // A missing adapter or a failing call counts as off; a failed enable shows a toast and
        // leaves the icon off.
        try {
          bluetoothEnabled = deviceControls.bluetoothAdapter.isEnabled();
        } catch (Exception e) {
          bluetoothEnabled = false;
        }
        if (bluetoothEnabled) {
          deviceControls.bluetoothAdapter.disable();
          bluetoothIcon.setImageResource(R.drawable.bluetooth_off);
        } else {
          try {
            deviceControls.bluetoothAdapter.enable();
            bluetoothIcon.setImageResource(R.drawable.bluetooth_on);
          } catch (Exception e) {
            Toast.makeText(deviceControls.context, "Enable Bluetooth Fail, Try again!", Toast.LENGTH_SHORT).show();
            bluetoothIcon.setImageResource(R.drawable.bluetooth_off);
          }
        }
        break;
      case R.id.imgOrientation:
        try {
          // Writes accelerometer_rotation as 0 or 1, which needs permission to write system
          // settings; on failure a toast appears and the icon is left as it was.
          if (deviceControls.isAutoRotateOn()) {
            Settings.System.putInt(deviceControls.context.getContentResolver(), "accelerometer_rotation", 0);
            orientationIcon.setImageResource(R.drawable.ic_o_orientation_off);
          } else {
            Settings.System.putInt(deviceControls.context.getContentResolver(), "accelerometer_rotation", 1);
            orientationIcon.setImageResource(R.drawable.ic_o_orientation_on);
          }
        } catch (Exception e) {
          Toast.makeText(deviceControls.context, "Setting Fail, Try Again!", Toast.LENGTH_SHORT).show();
        }
        break;
      case R.id.Setting:
        Intent intent = new Intent(this, HomeScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        hideOverlay();
        break;
      case R.id.imgNightMode:
        // Silent switches to normal. Vibrate and normal both switch to silent. The icon shows the
        // new state. From Android 7 the change throws without Do Not Disturb access; then ringer
        // and icon stay as they were.
        try {
          switch (deviceControls.audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
              deviceControls.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
              nightModeIcon.setImageResource(R.drawable.ic_n_nightmode_off);
              break;
            case AudioManager.RINGER_MODE_VIBRATE:
            case AudioManager.RINGER_MODE_NORMAL:
              deviceControls.audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
              nightModeIcon.setImageResource(R.drawable.ic_p_nightmode_on);
              break;
            default:
              break;
          }
        } catch (SecurityException e) {
          Log.e("Khoa", "Ringer mode not changed due to: " + e);
        }
        break;
      case R.id.imgFlashLight:
        // The camera is opened on the first flashlight tap of a panel session. hideOverlay and
        // openCamera release it, so it is reopened in the next session. If opening fails, camera
        // stays null.
        if (deviceControls.camera == null) {
          try {
            deviceControls.camera = Camera.open();
            deviceControls.cameraParameters = deviceControls.camera.getParameters();
          } catch (RuntimeException e) {
            // Camera đang bận hoặc không có
          }
        }
        deviceControls.toggleFlashlight();
        deviceControls.updateFlashIcon(flashlightIcon);

        break;
      case R.id.imgCamera:
        openCamera();
        break;


      // Opens the system screen for setting an alarm, then closes the panel.
      case R.id.imgLockMode:
        Intent alarmIntent = new Intent(AlarmClock.ACTION_SET_ALARM);
        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alarmIntent);
        hideOverlay();

        break;

      // Each fixed slot launches the package stored in preferences; launchApp turns the "NON_APP"
      // value into the app picker.
      case R.id.imgApp1:
        launchApp(prefs.getApp1().packageName);
        break;
      case R.id.imgApp2:
        launchApp(prefs.getApp2().packageName);

        break;

      case R.id.imgApp3:
        launchApp(prefs.getApp3().packageName);

        break;
      case R.id.imgApp4:
        launchApp(prefs.getApp4().packageName);
        break;
      case R.id.imgCalculator:
        openCalculator();
        break;

      case R.id.imgPlaySong:

        // Media taps are ignored until the notification service connection has completed.
        if (!serviceBound) {
          return;
        }
        // Sends the specific pause or play key first, and sends the play/pause toggle key only
        // when sendMediaKey reports that the first key was not handled.
        if (musicPlaying) {
          if (!notificationService.sendMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE)) {
            notificationService.sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
          }
        } else {
          try {
            if (!notificationService.sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY)) {
              notificationService.sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            }
          } catch (Exception e) {
            Log.e("Error", e.toString());
          }
        }
        break;
      case R.id.imgPreviousSong:
        if (serviceBound) {
          notificationService.sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        }
        break;
      case R.id.imgNextSong:
        if (serviceBound) {
          notificationService.sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        }
        break;
      default:
    }
  }

  /**
   * "NON_APP" marks an empty slot and opens the favourite-app picker. Any other name is resolved
   * to the package's launcher intent, which is null when the app is uninstalled or has no launcher
   * activity; in that case the method returns and the panel stays open.
   */
  public final void launchApp(String packageName) {
    Intent launchIntent;
    if (packageName.equals("NON_APP")) {
      launchIntent = new Intent(this, AddFavrateAppsActivity.class);
    } else {
      launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
    }
    // Ứng dụng có thể đã bị gỡ
    if (launchIntent == null) {
      return;
    }
    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(launchIntent);
    hideOverlay();
  }

  /**
   * The main controls go INVISIBLE rather than GONE while the timer page shows, so they keep their
   * space and the layout does not shift.
   */
  public final void setScreenTimeVisible(boolean visible) {

    if (visible) {
      fullScreenTimeLayout.setVisibility(View.VISIBLE);
      mainControlLayout.setVisibility(View.INVISIBLE);
    } else {
      fullScreenTimeLayout.setVisibility(View.GONE);
      mainControlLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Called for user drags and also for setProgress calls made in code, because fromUser is not
   * checked; setting a bar's progress therefore writes the same value back to the device.
   */
  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    switch (seekBar.getId()) {
      case R.id.custBrightness2:
        deviceControls.setBrightness(progress, secondBrightnessIcon);
        break;
      // The ring bar sets both the ring and the notification streams to the same index.
      // FLAG_ALLOW_RINGER_MODES lets reaching 0 change the ringer mode, and the main volume icon
      // is updated to match.
      case R.id.custBarVolumeRing:
        deviceControls.audioManager.setStreamVolume(AudioManager.STREAM_RING, progress,
            AudioManager.FLAG_ALLOW_RINGER_MODES);
        deviceControls.updateVolumeIcon(volumeIcon, progress);

        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, progress, AudioManager.FLAG_SHOW_UI);

        break;
      case R.id.custVolumeMedia:
        // FLAG_SHOW_UI shows the system volume indicator while the media or alarm bar moves.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_SHOW_UI);

        break;
      case R.id.custVolumeAlaram:
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, progress, AudioManager.FLAG_SHOW_UI);
        break;
      case R.id.custBarLightness:
        deviceControls.setBrightness(progress, brightnessIcon);
        break;
      default:
    }


  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {

  }


  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {

  }


  //Lấy màu tại vị trí phần trăm x trên dải màu
  public final int getPixelColor(float x) {
    // x is a percentage along a colour strip image: x=50 on a 200-pixel-wide strip gives column
    // 100, and x=100 gives 200, which is clamped to the last column 199. The pixel is taken from
    // the middle row, and the strip is decoded again on each call.
    Bitmap colors;
    float xPixel, yPixel;
    colors = BitmapFactory
        .decodeResource(getResources(),
            R.drawable.bitmkapcolor);
    xPixel = (colors.getWidth() * x) / 100;
    yPixel = colors.getHeight() / 2;
    if (xPixel >= colors.getWidth()) {
      xPixel = colors.getWidth() - 1;
    }

    return colors.getPixel((int) xPixel, (int) yPixel);
  }

  // Vị trí nút điều khiển: 2 là cạnh dưới, 1 là cạnh phải, 0 là cạnh trái
  public final void rebuildSideWindow() {
    // Removes any existing handle window, then builds one for the stored position: bottom handles
    // are full width, while side handles are full height and pinned to their edge. Any other
    // stored position leaves no handle and skips the rest of the setup.
    final int windowType;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    } else {
      windowType = WindowManager.LayoutParams.TYPE_PHONE;
    }
    // The field holds the same view that was added, because inflate with a parent returns that
    // parent, so this removes the attached window.
    if (firstHandleView != null) {
      windowManager.removeView(firstHandleView);
      firstHandleView = null;
    }
    if (sideHandleView != null) {
      windowManager.removeView(sideHandleView);
      sideHandleView = null;
    }

    if (prefs.getPosition() == 2) {
      firstHandleView = new TopHandleView(this);
      layoutInflater = LayoutInflater.from(this);

      handleView = layoutInflater.inflate(R.layout.service_control_first, firstHandleView);

      layoutParams = new WindowManager.LayoutParams(windowType);
      // The handle window asks for portrait orientation while it is shown.
      layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
      layoutParams.gravity = Gravity.BOTTOM;
      layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
      layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    } else if (prefs.getPosition() == 1) {
      sideHandleView = new SideHandleView(context);
      layoutInflater = LayoutInflater.from(this);

      handleView = layoutInflater.inflate(R.layout.service_right_first, sideHandleView);
      layoutParams = new WindowManager.LayoutParams(windowType);
      layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
      layoutParams.gravity = Gravity.RIGHT;
      layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
      layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    } else if (prefs.getPosition() == 0) {
      sideHandleView = new SideHandleView(context);
      layoutInflater = LayoutInflater.from(this);

      handleView = layoutInflater.inflate(R.layout.service_left_first, sideHandleView);

      layoutParams = new WindowManager.LayoutParams(windowType);
      layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
      layoutParams.gravity = Gravity.LEFT;
      layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
      layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    } else {
      return;
    }

    layoutParams.flags = 1000;
    layoutParams.format = PixelFormat.TRANSLUCENT;

    // handleView is the inflated result, which is the handle view itself; this is why the removals
    // above target firstHandleView and sideHandleView.
    windowManager.addView(handleView, layoutParams);
    // Setup ControlButton
    setupControlButton();
    registerScreenReceiver();

    bindRemoteControl();
  }

  public final void setupControlButton() {
    // Both the button and its container send touches to this service's onTouch, which drives the
    // panel drag.
    iconControlLayout = handleView.findViewById(R.id.ll_iconControl);
    controlButton = handleView.findViewById(R.id.btn_control);
    iconControlLayout.setOnTouchListener(this);
    controlButton.setOnTouchListener(this);
    updateButtonSize();
    ((GradientDrawable) controlButton.getBackground()).setColor(getPixelColor(prefs.getColorPercent()));


    // The stored value is a transparency percentage: 30 gives an alpha of (100 − 30) / 100 = 0.7.
    controlButton.setAlpha((100 - prefs.getAlpha()) / 100.0f);
  }

  public final void openCalculator() {
    // Tries the standard calculator category first. If no activity handles it, the code scans
    // installed packages for names containing "calcul" in any case and launches the first match
    // that has a launcher intent. The panel closes whether or not anything opened.
    try {
      Intent calculatorIntent = new Intent();
      calculatorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      calculatorIntent.setAction(Intent.ACTION_MAIN);
      calculatorIntent.addCategory(Intent.CATEGORY_APP_CALCULATOR);
      context.startActivity(calculatorIntent);
    } catch (Exception e) {
      ArrayList<HashMap<String, Object>> pkgList = new ArrayList<HashMap<String, Object>>();
      PackageManager pm = context.getPackageManager();
      for (PackageInfo pi : pm.getInstalledPackages(0)) {
        if (pi.packageName.toLowerCase().contains("calcul")) {
          HashMap<String, Object> map = new HashMap<String, Object>();
          map.put("appName", pi.applicationInfo.loadLabel(pm));
          map.put("packageName", pi.packageName);
          pkgList.add(map);
        }
      }
      if (pkgList.size() >= 1) {
        Intent launchIntent = pm.getLaunchIntentForPackage((String) pkgList.get(0).get("packageName"));
        if (launchIntent != null) {
          context.startActivity(launchIntent);
        }
      }
    }
    hideOverlay();
  }

  public final void openCamera() {
    // The flashlight's camera handle is released before the capture intent, so the camera app can
    // open the device.
    deviceControls.releaseCamera();
    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    cameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(cameraIntent);
    hideOverlay();
  }

  /**
   * Only the long dimension is sized, in dp times screen density: 60 dp at density 2.0 gives 120
   * pixels. The bottom handle sets the width, and the side handles set the height.
   */
  public final void updateButtonSize() {
    if (prefs.getPosition() == 2) {
      ViewGroup.LayoutParams params = controlButton.getLayoutParams();
      params.width = (int) (prefs.getIconSize() * getResources().getDisplayMetrics().density);
      controlButton.setLayoutParams(params);
    } else if (prefs.getPosition() == 1 || prefs.getPosition() == 0) {
      ViewGroup.LayoutParams params = controlButton.getLayoutParams();
      params.height = (int) (prefs.getIconSize() * getResources().getDisplayMetrics().density);
      controlButton.setLayoutParams(params);
    }
  }


  public final void registerScreenReceiver() {
    // One receiver serves the service's whole life; onDestroy unregisters it.
    if (screenReceiver != null) {
      return;
    }
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED); // Boot Event
    intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
    intentFilter.addAction(Intent.ACTION_SCREEN_ON);
    screenReceiver = new MainServiceBroadcaste();
    registerReceiver(screenReceiver, intentFilter);
  }

  /**
   * Shows the volume detail panel and loads each bar's range and current level. setMax runs before
   * setProgress, so the level is not clamped to an older maximum. The listener is attached after
   * the values are set, so the first opening does not write them back.
   */
  private void showVolumeChangeDialog() {


    volumeSeekLayout.setVisibility(View.VISIBLE);

    try {
      ringVolumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
      mediaVolumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
      alarmVolumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));

      ringVolumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
      mediaVolumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
      alarmVolumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));

      ringVolumeBar.setOnSeekBarChangeListener(this);
      mediaVolumeBar.setOnSeekBarChangeListener(this);
      alarmVolumeBar.setOnSeekBarChangeListener(this);
    } catch (Exception e) {
      e.printStackTrace();

    }
  }

  /**
   * Each request is an extra whose value must equal its own key name, and one intent may carry
   * several requests, handled in the order below. START_STICKY has the system restart the service
   * with a null intent, which the null checks allow.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null && intent.getStringExtra("ACCESS_SHOW_NOTI") != null
        && intent.getStringExtra("ACCESS_SHOW_NOTI").equals("ACCESS_SHOW_NOTI")) {
      // PUT_SHOW_NOTI defaults to true; false removes every notification posted by the app.
      if (intent.getBooleanExtra("PUT_SHOW_NOTI", true)) {
        showNotification();
      } else {
        NotificationManager notifManager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.cancelAll();
      }
    }
    if (intent != null && intent.getStringExtra("CHANGE_SIZE") != null
        && intent.getStringExtra("CHANGE_SIZE").equals("CHANGE_SIZE")) {
      updateButtonSize();
    }
    if (intent != null && intent.getStringExtra("TEMPERATURE_VIEW") != null
        && intent.getStringExtra("TEMPERATURE_VIEW").equals("TEMPERATURE_VIEW")) {

      ((GradientDrawable) controlButton.getBackground()).setColor(getPixelColor(prefs.getColorPercent()));

    }
    if (intent != null && intent.getStringExtra("INTENSITY_VIEW") != null
        && intent.getStringExtra("INTENSITY_VIEW").equals("INTENSITY_VIEW")) {
      controlButton.setAlpha((100 - prefs.getAlpha()) / 100.0f);
    }
    if (intent != null && intent.getStringExtra("CHANGE_POSITION") != null
        && intent.getStringExtra("CHANGE_POSITION").equals("CHANGE_POSITION")) {
      rebuildSideWindow();

    }


    return START_STICKY;
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
    // The notification and the handle window are removed only when a handle was added. hideOverlay
    // then tears down the panel and media binding, and the screen receiver registered for the
    // service's life is released last.
    if (handleView != null) {
      NotificationManager notifManager =
          (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      notifManager.cancelAll();
      windowManager.removeView(handleView);
      handleView = null;
    }
    hideOverlay();
    unregisterReceiver(screenReceiver);
  }


  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // Handle Touch Event of the Control Button
    switch (event.getAction()) {

      // On touch down, the panel is added if needed. When the panel is unlocked, the starting
      // coordinate on the handle's axis is stored in both previous and current, and the close area
      // stays hidden until an open completes. When it is locked, the panel just opens and no drag
      // follows.
      case MotionEvent.ACTION_DOWN:
        if (!prefs.isLocked()) {
          if (prefs.getPosition() == 2) {

            previousY = event.getRawY();
            currentY = event.getRawY();

            showOverlay();
          } else if (prefs.getPosition() == 1 || prefs.getPosition() == 0) {
            previousX = event.getRawX();
            currentX = event.getRawX();

            showOverlay();
          }
          closePageLayout.setVisibility(View.GONE);
        } else {
          showOverlay();
        }
        break;


      case MotionEvent.ACTION_MOVE:

        if (!prefs.isLocked()) {
          if (prefs.getPosition() == 2) {

            previousY = currentY;

            currentY = event.getRawY();
            // Moves the panel so its control area tracks the finger. With screenHeight 2000 and
            // control height 800, a finger at 1900 gives y = 700, and a finger at 1200 gives 0,
            // fully open.
            serviceLayout.setY(event.getRawY() - screenHeight + mainControlLayout.getHeight());
          } else if (prefs.getPosition() == 1) {
            previousX = currentX;
            currentX = event.getRawX();
            // On the right edge the panel's left side follows the finger; on the left edge,
            // subtracting the screen width makes the panel's right side follow it.
            serviceLayout.setX(event.getRawX());
          } else if (prefs.getPosition() == 0) {
            previousX = currentX;
            currentX = event.getRawX();
            serviceLayout.setX(event.getRawX() - screenWidth);
          } else {
            return true;
          }
        }
        break;


      case MotionEvent.ACTION_UP:
        if (!prefs.isLocked()) {
          DynamicAnimation.ViewProperty propertyY = DynamicAnimation.Y;
          DynamicAnimation.ViewProperty propertyX = DynamicAnimation.X;
          SpringAnimation springAnim;
          if (prefs.getPosition() == 2) {
            // Kéo lên thì mở hẳn, kéo xuống thì đóng lại
            if (currentY <= previousY) {
              springAnim = new SpringAnimation(serviceLayout, propertyY, 0.0f);
              springAnim.setStartVelocity(1000.0f);
              springAnim.setStartValue(event.getRawY() - screenHeight + mainControlLayout.getHeight());
              springAnim.animateToFinalPosition(0.0f);

              closePageLayout.setVisibility(View.VISIBLE);
              refreshUi();
              return true;
            }


            // On the closing path the spring is started and hideOverlay then removes the panel
            // window.
            springAnim = new SpringAnimation(serviceLayout, propertyY, 0.0f);
            springAnim.setStartValue(event.getRawY());
            springAnim.animateToFinalPosition(screenHeight);


          } else if (prefs.getPosition() == 1) {

            // For the right edge, a last movement to the left (or no movement) opens the panel;
            // otherwise it closes.
            if (currentX <= previousX) {
              springAnim = new SpringAnimation(serviceLayout, propertyX, 0.0f);
              springAnim.setStartVelocity(1000.0f);
              springAnim.setStartValue(event.getRawX());
              springAnim.animateToFinalPosition(0.0f);

              closePageLayout.setVisibility(View.VISIBLE);
              refreshUi();

              return true;
            }


            springAnim = new SpringAnimation(serviceLayout, propertyX, 0.0f);
            springAnim.setStartValue(event.getRawX());
            springAnim.animateToFinalPosition(screenWidth);

          } else if (prefs.getPosition() == 0) {
            // For the left edge the test is reversed: a last movement to the right (or no
            // movement) opens the panel.
            if (currentX >= previousX) {
              springAnim = new SpringAnimation(serviceLayout, propertyX, 0.0f);
              springAnim.setStartVelocity(1000.0f);
              springAnim.setStartValue(event.getRawX() - screenWidth);
              springAnim.animateToFinalPosition(0.0f);

              closePageLayout.setVisibility(View.VISIBLE);
              refreshUi();

              return true;
            }


            springAnim = new SpringAnimation(serviceLayout, propertyX, 0.0f);
            springAnim.setStartValue(event.getRawX() - screenWidth);
            springAnim.animateToFinalPosition(0.0f);

          } else {
            return true;
          }


          hideOverlay();
        }
        break;
      default:
        return true;
    }
    return true;


  }


  /**
   * Re-reads device state into the panel. It vibrates for 500 ms when enabled, rebuilds both
   * lists, sets every toggle icon, reloads the brightness and ring volume bars, and binds to the
   * media service again.
   */
  public final void refreshUi() {
    // Vibrate On Touch
    if (prefs.isVibrateOnTouch()) {
      Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
      vibrator.vibrate(500L);
    }
    shortcutsLayout.setVisibility(View.VISIBLE);
    // A new adapter is set on each refresh. Its rows bind on the next layout pass, after
    // gpsEnabled and dataDisabled below have been updated.
    shortcutsAdapter = new FavoriteShortcutAdapter(this, shortcutItems);
    shortcutsRecycler.setAdapter(shortcutsAdapter);

    // Update location state
    if (locationHelper.locationManager == null) {
      locationHelper.locationManager =
          (LocationManager) locationHelper.context.getSystemService(Context.LOCATION_SERVICE);
    }
    if (!locationHelper.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      Log.v("loction_test", " off");
      gpsEnabled = false;
    } else {
      Log.v("loction_test", " onnn");

      gpsEnabled = true;
    }

    dataDisabled = !deviceControls.isMobileDataOn();


    // Slots whose type is "NON_APP" are skipped and the rest keep their slot order. If slots 1 and
    // 3 are filled, they become positions 0 and 1. An icon lookup failure falls back to the
    // default icon.
    appItems.clear();
    // Add selected apps:
    AppInfo app1Info = prefs.getApp1();
    AppInfo app2Info = prefs.getApp2();
    AppInfo app3Info = prefs.getApp3();
    AppInfo app4Info = prefs.getApp4();
    AppInfo app5Info = prefs.getApp5();
    AppInfo app6Info = prefs.getApp6();
    AppInfo app7Info = prefs.getApp7();
    AppInfo app8Info = prefs.getApp8();

    if (!app1Info.type.equals("NON_APP")) {
      AppItem appItem1 = new AppItem();
      appItem1.info = app1Info;

      try {
        appItem1.appIcon = getPackageManager().getApplicationIcon(prefs.getApp1().packageName);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        appItem1.appIcon = getResources().getDrawable(R.drawable.ic_default);
      }
      appItems.add(appItem1);
    }
    if (!app2Info.type.equals("NON_APP")) {
      AppItem appItem2 = new AppItem();
      appItem2.info = app2Info;

      try {
        appItem2.appIcon = getPackageManager().getApplicationIcon(prefs.getApp2().packageName);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        appItem2.appIcon = getResources().getDrawable(R.drawable.ic_default);
      }
      appItems.add(appItem2);
    }
    if (!app3Info.type.equals("NON_APP")) {
      AppItem appItem3 = new AppItem();
      appItem3.info = app3Info;

      try {
        appItem3.appIcon = getPackageManager().getApplicationIcon(prefs.getApp3().packageName);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        appItem3.appIcon = getResources().getDrawable(R.drawable.ic_default);
      }
      appItems.add(appItem3);
    }
    if (!app4Info.type.equals("NON_APP")) {
      AppItem appItem4 = new AppItem();
      appItem4.info = app4Info;

      try {
        appItem4.appIcon = getPackageManager().getApplicationIcon(prefs.getApp4().packageName);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        appItem4.appIcon = getResources().getDrawable(R.drawable.ic_default);
      }
      appItems.add(appItem4);
    }
    if (!app5Info.type.equals("NON_APP")) {
      AppItem appItem5 = new AppItem();
      appItem5.info = app5Info;

      try {
        appItem5.appIcon = getPackageManager().getApplicationIcon(prefs.getApp5().packageName);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        appItem5.appIcon = getResources().getDrawable(R.drawable.ic_default);
      }
      appItems.add(appItem5);
    }
    if (!app6Info.type.equals("NON_APP")) {
      AppItem appItem6 = new AppItem();
      appItem6.info = app6Info;

      try {
        appItem6.appIcon = getPackageManager().getApplicationIcon(prefs.getApp6().packageName);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        appItem6.appIcon = getResources().getDrawable(R.drawable.ic_default);
      }
      appItems.add(appItem6);
    }
    if (!app7Info.type.equals("NON_APP")) {
      AppItem appItem7 = new AppItem();
      appItem7.info = app7Info;

      try {
        appItem7.appIcon = getPackageManager().getApplicationIcon(prefs.getApp7().packageName);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        appItem7.appIcon = getResources().getDrawable(R.drawable.ic_default);
      }
      appItems.add(appItem7);
    }
    if (!app8Info.type.equals("NON_APP")) {
      AppItem appItem8 = new AppItem();
      appItem8.info = app8Info;

      try {
        appItem8.appIcon = getPackageManager().getApplicationIcon(prefs.getApp8().packageName);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        appItem8.appIcon = getResources().getDrawable(R.drawable.ic_default);
      }
      appItems.add(appItem8);
    }

    // With no apps selected the row is hidden and its adapter cleared, which is why the
    // right-arrow scroll in onClick is wrapped in try.
    if (appItems.size() > 0) {
      selectedAppsLayout.setVisibility(View.VISIBLE);
      appsAdapter = new SelectedAppsAdapter(this, appItems);
      selectedAppsRecycler.setAdapter(appsAdapter);
    } else {
      selectedAppsLayout.setVisibility(View.GONE);
      selectedAppsRecycler.setAdapter(null);
    }
    airplaneIcon.setImageResource(
        deviceControls.isAirplaneModeOn(context) ? R.drawable.airplane_on : R.drawable.airplane_off);
    mobileDataIcon.setImageResource(deviceControls.isMobileDataOn() ? R.drawable.ic_d_datamobile_on : R.drawable.ic__ddatamobile_off);
    wifiIcon.setImageResource(
        deviceControls.wifiManager.isWifiEnabled() ? R.drawable.ic_wifi_on : R.drawable.ic_wifi_off);
    boolean bluetoothEnabled;
    try {
      bluetoothEnabled = deviceControls.bluetoothAdapter.isEnabled();
    } catch (Exception e) {
      bluetoothEnabled = false;
    }
    bluetoothIcon.setImageResource(
        bluetoothEnabled ? R.drawable.bluetooth_on
            : R.drawable.bluetooth_off);
    orientationIcon.setImageResource(
        deviceControls.isAutoRotateOn() ? R.drawable.ic_o_orientation_on : R.drawable.ic_o_orientation_off);
    // Silent shows the "on" icon and vibrate or normal the "off" icon, the same mapping the
    // night-mode click uses.
    switch (deviceControls.audioManager.getRingerMode()) {
      case AudioManager.RINGER_MODE_SILENT:
        nightModeIcon.setImageResource(R.drawable.ic_p_nightmode_on);
        break;
      case AudioManager.RINGER_MODE_VIBRATE:
      case AudioManager.RINGER_MODE_NORMAL:
        nightModeIcon.setImageResource(R.drawable.ic_n_nightmode_off);
        break;
      default:
        break;
    }
    // Update brightness state


    deviceControls.setupBrightnessBar(brightnessBar, brightnessIcon);
    brightnessBar.setOnSeekBarChangeListener(this);

    // Update volume state
    int ringVolume = deviceControls.audioManager.getStreamVolume(AudioManager.STREAM_RING);
    volumeBar.setMax(deviceControls.maxRingVolume);
    volumeBar.setProgress(ringVolume);
    deviceControls.updateVolumeIcon(volumeIcon, ringVolume);
    volumeBar.setOnSeekBarChangeListener(this);


    bindRemoteControl();
  }


  public class NotificationServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
      // The cast works only for a service in the same process that returns its LocalBinder.
      NotificationControlService.LocalBinder serviceBinder =
          (NotificationControlService.LocalBinder) binder;
      NotificationControlService boundService = serviceBinder.getService();
      notificationService = boundService;
      // Registration with the audio manager can fail, for example without notification access.
      // Only on success is artwork requested at up to 1024 × 1024 and position synchronisation
      // turned on; a failure is swallowed.
      boolean registered = ((AudioManager) boundService.context.getSystemService(Context.AUDIO_SERVICE))
          .registerRemoteController(boundService.remoteController);

      if (registered) {

        boundService.remoteController.setArtworkConfiguration(1024, 1024);
        boundService.setRemoteControlState(RemoteController.POSITION_SYNCHRONIZATION_CHECK);
      } else {
        try {
          throw new RuntimeException("Error while registering RemoteController!");
        } catch (Exception e) {
          // Bỏ qua lỗi đăng ký RemoteController
        }
      }
      // serviceBound is set last, so the music buttons act only once the service and its listener
      // are in place.
      notificationService.clientUpdateListener = clientUpdateListener;
      serviceBound = true;

    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
      // Called when the service process dies; music buttons stop sending keys until a new
      // connection completes.
      serviceBound = false;
    }
  }

  /**
   * Receives player updates through the bound service. It updates the panel views when they exist
   * and saves each value in preferences, so a panel inflated later can restore it.
   */
  public class MusicClientUpdateListener implements RemoteController.OnClientUpdateListener {

    @Override
    public void onClientChange(boolean clearing) {

    }

    @Override
    public void onClientPlaybackStateUpdate(int state) {
      // Every PLAYING state shows pause and sets musicPlaying, so the next tap sends pause.
      if (state == RemoteControlClient.PLAYSTATE_PLAYING) {

        musicPlaying = true;
        if (playSongIcon != null) {
          playSongIcon.setImageResource(R.drawable.ic_pause);
        }
      } else {
        // Any state other than playing, including paused, stopped or buffering, shows the play
        // icon.
        musicPlaying = false;
        if (playSongIcon != null) {
          playSongIcon.setImageResource(R.drawable.ic_play);
        }
      }

      // commit writes synchronously, so the value is stored before showOverlay can read it back.
      prefs.editor.putBoolean("STATUS_PLAY", musicPlaying).commit();

    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {


      // Missing metadata falls back to the app's music label for the title, an empty artist and a
      // null artwork.
      String title = metadataEditor
          .getString(MediaMetadataRetriever.METADATA_KEY_TITLE, context.getString(R.string.app_music));
      String encodedArtwork = "";
      String artist = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ARTIST, "");
      Bitmap artwork = metadataEditor
          .getBitmap(RemoteController.MetadataEditor.BITMAP_KEY_ARTWORK, null);

      // The song view is null until the panel has been inflated once; before that, the metadata is
      // only saved.
      if (songNameView != null) {
        songNameView.setText(title);
        singerNameView.setText(artist);
        metadataEditor.getLong(MediaMetadataRetriever.METADATA_KEY_DURATION, 1L);

        // A null artwork clears the music icon.
        musicIcon.setImageBitmap(artwork);
      }
      prefs.editor.putString("MUSIC_NAME", title).commit();
      prefs.editor.putString("SINGER_NAME", artist).commit();
      // Lưu ảnh bìa dưới dạng chuỗi Base64
      if (artwork != null) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        artwork.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        encodedArtwork = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
      }
      prefs.editor.putString("BITMAP_IMAGE", encodedArtwork).commit();

    }

    @Override
    public void onClientTransportControlUpdate(int transportControlFlags) {

    }

    @Override
    public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs,
        long currentPosMs, float speed) {
      // Same state mapping as the one-argument callback; the time, position and speed values are
      // not used.
      if (state == RemoteControlClient.PLAYSTATE_PLAYING) {
        musicPlaying = true;
        if (playSongIcon != null) {
          playSongIcon.setImageResource(R.drawable.ic_pause);
        }
      } else {
        musicPlaying = false;
        if (playSongIcon != null) {
          playSongIcon.setImageResource(R.drawable.ic_play);
        }
      }
      prefs.editor.putBoolean("STATUS_PLAY", musicPlaying).commit();

    }

  }

  public class CloseDialogReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Runs when the system asks dialogs to close; hideOverlay unregisters this receiver while it
      // runs.
      hideOverlay();
    }
  }

  /**
   * Shows one icon per selected app. The count comes from the list passed in, while binding reads
   * the service's appItems by position, which is the same list refreshUi passes.
   */
  public class SelectedAppsAdapter extends RecyclerView.Adapter {

    public List<AppItem> items;
    public Context context;

    public SelectedAppsAdapter(Context context, List<AppItem> items) {
      this.items = items;
      this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.favrts_list_item, parent, false);
      return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      AppViewHolder holder = (AppViewHolder) viewHolder;
      holder.iconView.setImageDrawable(appItems.get(position).appIcon);
      // AppClickListener gets the adapter and the row position; the row's position in appItems
      // identifies the app.
      holder.iconView.setOnClickListener(new AppClickListener(this, position));
    }


    public class AppViewHolder extends RecyclerView.ViewHolder {

      public ImageView iconView;


      public AppViewHolder(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.img_1);

      }

    }


    @Override
    public int getItemCount() {
      if (items != null) {
        return items.size();
      } else {
        return 0;
      }
    }
  }

  public class FavoriteShortcutAdapter extends RecyclerView.Adapter {

    public List<AppItem> items;

    public FavoriteShortcutAdapter(Context context, List<AppItem> items) {
      this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.favrts_list_item, parent, false);
      return new ShortcutViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      ShortcutViewHolder holder = (ShortcutViewHolder) viewHolder;
      holder.iconView.setBackground(
          getResources().getDrawable(R.drawable.bg_background_transparent_black));
      // Every shortcut starts with the dark background. The torch shortcut uses the light
      // background and "on" icon while DeviceControls.torchOn is set. Location and hotspot icons
      // come from the refreshUi snapshots; other keys use their stored icon. Keys are compared
      // without regard to case.
      if (shortcutItems.get(position).key.equalsIgnoreCase("torch")) {
        // Khi bật đèn thì nền của nút cũng sáng lên
        if (DeviceControls.torchOn) {
          holder.iconView.setImageResource(R.drawable.flash_on);
          holder.iconView.setBackground(
              getResources().getDrawable(R.drawable.bg_background_transparent_white));
        } else {
          holder.iconView.setImageResource(R.drawable.flash_off);
          holder.iconView.setBackground(
              getResources().getDrawable(R.drawable.bg_background_transparent_black));
        }

      } else if (shortcutItems.get(position).key.equalsIgnoreCase("location")) {
        if (gpsEnabled) {
          holder.iconView.setImageResource(R.drawable.ic_location_on_white);
        } else {
          holder.iconView.setImageResource(R.drawable.ic_location_off_grey);
        }
      } else if (shortcutItems.get(position).key.equalsIgnoreCase("hotspot")) {
        if (dataDisabled) {
          holder.iconView.setImageResource(R.drawable.ic_hotspot_off);
        } else {
          holder.iconView.setImageResource(R.drawable.ic_hotspot);
        }
      } else {
        holder.iconView.setImageDrawable(shortcutItems.get(position).shortcutIcon);
      }

      // The holder is passed along with the position so the click handler can reach this row's
      // icon.
      holder.iconView
          .setOnClickListener(new ShortcutClickListener(this, position, holder));
    }

    @Override
    public int getItemCount() {
      if (items != null) {
        return items.size();
      } else {
        return 0;
      }
    }

    public class ShortcutViewHolder extends RecyclerView.ViewHolder {

      public ImageView iconView;


      public ShortcutViewHolder(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.img_1);

      }

    }
  }


  /**
   * Any touch on the volume detail panel closes it. First the main bar is reset to the
   * notification stream's range and level, then the main controls are shown again.
   */
  public class VolumePanelTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent event) {
      volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
      volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
      volumeSeekLayout.setVisibility(View.GONE);
      mainControlLayout.setVisibility(View.VISIBLE);
      return true;
    }
  }


  /**
   * Consumes the touch, so the main bar itself does not move, and swaps the main controls for the
   * volume detail panel.
   */
  public class VolumeBarTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent event) {
      mainControlLayout.setVisibility(View.GONE);
      showVolumeChangeDialog();
      return true;
    }
  }

  /**
   * Any touch on the brightness detail panel closes it. The main brightness bar is reloaded first,
   * so it shows any change made with the enlarged bar.
   */
  public class BrightnessPanelTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent event) {
      deviceControls.setupBrightnessBar(brightnessBar, brightnessIcon);
      brightnessPanelLayout.setVisibility(View.GONE);
      mainControlLayout.setVisibility(View.VISIBLE);
      return true;
    }
  }


  public class BrightnessLongClickListener implements View.OnLongClickListener {

    @Override
    public boolean onLongClick(View v) {
      mainControlLayout.setVisibility(View.GONE);

      brightnessPanelLayout.setVisibility(View.VISIBLE);

      return true;
    }
  }

  /**
   * One row in either list. Selected-app rows use info and appIcon; shortcut rows use key and
   * shortcutIcon.
   */
  public class AppItem {

    public AppInfo info;
    public Drawable appIcon;
    public Drawable shortcutIcon;
    public String key;
  }


}
