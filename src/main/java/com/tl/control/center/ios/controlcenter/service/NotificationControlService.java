/*
 * Relays media state and controls between a RemoteController and one listener. onCreate builds the
 * controller with this service as its update listener. Each onClient callback is passed to
 * clientUpdateListener when one is set and dropped otherwise. sendMediaKey and
 * setRemoteControlState drive the controller the other way. onBind returns a LocalBinder only for
 * the BIND_RC_CONTROL_SERVICE action, so an in-process client gets the service object while every
 * other bind goes to the notification-listener base.
 */
package com.tl.control.center.ios.controlcenter.service;

import android.content.Context;
import android.content.Intent;
import android.media.RemoteController;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.view.KeyEvent;

/**
 * The app's notification listener. Android lets only an enabled listener follow the media
 * sessions, so this service owns the RemoteController that reads the player's state and sends it
 * keys. ControlCenterService binds it in-process and hands in the listener for the panel.
 */
public class NotificationControlService extends NotificationListenerService
    implements RemoteController.OnClientUpdateListener {

  public static final String BIND_RC_CONTROL_SERVICE = "com.controlcenter.icontrol.BIND_RC_CONTROL_SERVICE";

  public Context context;
  public RemoteController remoteController;
  /**
   * Null until a binder client assigns it; every callback checks it before forwarding.
   */
  public RemoteController.OnClientUpdateListener clientUpdateListener;

  public class LocalBinder extends Binder {

    public NotificationControlService getService() {
      return NotificationControlService.this;
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    context = this;
    // Created only in onCreate, so any call made before that finds it null.
    remoteController = new RemoteController(this, this);
  }

  @Override
  public IBinder onBind(Intent intent) {
    if (BIND_RC_CONTROL_SERVICE.equals(intent.getAction())) {
      return new LocalBinder();
    }
    return super.onBind(intent);
  }

  public void setRemoteControlState(int synchronizationMode) {
    remoteController.setSynchronizationMode(synchronizationMode);
  }

  /**
   * Sends a key press, down then up. Returns whether both reached the player.
   */
  public boolean sendMediaKey(int keyCode) {
    // Both events carry the same time, so the player sees a press of zero length, down first.
    long now = SystemClock.uptimeMillis();
    boolean down = remoteController.sendMediaKeyEvent(
        new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
    boolean up = remoteController.sendMediaKeyEvent(
        new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
    // Both events are always sent, even if the down fails, because && is evaluated only after both
    // calls.
    return down && up;
  }

  @Override
  public void onClientChange(boolean clearing) {
    // Updates that arrive before a listener is set are dropped, not queued.
    if (clientUpdateListener != null) {
      clientUpdateListener.onClientChange(clearing);
    }
  }

  @Override
  public void onClientPlaybackStateUpdate(int state) {
    if (clientUpdateListener != null) {
      clientUpdateListener.onClientPlaybackStateUpdate(state);
    }
  }

  @Override
  public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs,
      float speed) {
    if (clientUpdateListener != null) {
      clientUpdateListener.onClientPlaybackStateUpdate(state, stateChangeTimeMs, currentPosMs, speed);
    }
  }

  @Override
  public void onClientTransportControlUpdate(int transportControlFlags) {
    if (clientUpdateListener != null) {
      clientUpdateListener.onClientTransportControlUpdate(transportControlFlags);
    }
  }

  @Override
  public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
    if (clientUpdateListener != null) {
      clientUpdateListener.onClientMetadataUpdate(metadataEditor);
    }
  }
}
