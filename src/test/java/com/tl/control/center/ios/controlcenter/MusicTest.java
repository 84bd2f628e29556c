/*
 * Checks that the panel's music buttons send media keys to an active media session, and that the
 * session's track details appear in the panel and remain after closing and reopening it. A
 * MediaController backed by a dynamic proxy is registered with the shadow MediaSessionManager and
 * records each key it receives. Before start(), the notification listener is enabled in secure
 * settings and bound by component. idle() lets queued main-looper work run before each group of
 * assertions.
 */
package com.tl.control.center.ios.controlcenter;

import static android.view.KeyEvent.KEYCODE_MEDIA_NEXT;
import static android.view.KeyEvent.KEYCODE_MEDIA_PAUSE;
import static android.view.KeyEvent.KEYCODE_MEDIA_PLAY;
import static android.view.KeyEvent.KEYCODE_MEDIA_PREVIOUS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.tl.control.center.ios.controlcenter.service.NotificationControlService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The music keys and track info, through the notification listener's RemoteController. */
public class MusicTest extends ControlCenterTestBase {

  /**
   * Key codes in the order the player received them. Only ACTION_UP events are recorded, so a
   * click that sends both down and up adds one entry.
   */
  private final List<Integer> keysReceived = new ArrayList<>();

  /** A stand-in player: its session link takes media keys and says it handles transport controls. */
  private MediaController player() {
    Binder binder = new Binder();
    // Answers the session calls the controller makes: getFlags advertises transport-control
    // handling, sendMediaButton records the key and reports success, and asBinder returns one
    // fixed Binder.
    ISessionController link = (ISessionController) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {ISessionController.class}, (proxy, method, args) -> {
          switch (method.getName()) {
            case "getFlags":
              return (long) MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS;
            case "sendMediaButton":
              if (((KeyEvent) args[1]).getAction() == KeyEvent.ACTION_UP) {
                keysReceived.add(((KeyEvent) args[1]).getKeyCode());
              }
              return true;
            case "asBinder":
              return binder;
            default:
              // Any other method returns the zero value of its primitive return type (the default
              // element of a one-element array, such as 0 or false) or null, so unboxing the
              // result cannot throw a NullPointerException.
              Class<?> type = method.getReturnType();
              return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
          }
        });
    // The token pairs this process's uid with the proxy link; registering the controller with the
    // shadow session manager lets the app find it as an active session.
    MediaController player = new MediaController(app, new MediaSession.Token(Process.myUid(), link));
    shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(player);
    return player;
  }

  private String text(int id) {
    return ((TextView) view(id)).getText().toString();
  }

  @Test
  public void keysReachThePlayerAndItsTrackShowsAndIsKept() {
    // Enabling the listener in secure settings and binding its component to the listener's own
    // binder, under this action, lets the app connect to it inside the test.
    Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
        new ComponentName(app, NotificationControlService.class).flattenToString());
    NotificationControlService listener = Robolectric.setupService(NotificationControlService.class);
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NotificationControlService.class),
        listener.onBind(new Intent("com.controlcenter.icontrol.BIND_RC_CONTROL_SERVICE")));
    MediaController player = player();
    start();
    open();
    idle();
    click(R.id.imgPlaySong);
    click(R.id.imgNextSong);
    click(R.id.imgPreviousSong);
    // Play, next and previous clicks must arrive in exactly that order.
    assertEquals(Arrays.asList(KEYCODE_MEDIA_PLAY, KEYCODE_MEDIA_NEXT, KEYCODE_MEDIA_PREVIOUS), keysReceived);

    // A solid green 8x8 bitmap is used as album art, so one pixel later shows whether the art was
    // kept.
    Bitmap art = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    art.eraseColor(Color.GREEN);
    shadowOf(player).executeOnMetadataChanged(new MediaMetadata.Builder()
        .putString(MediaMetadata.METADATA_KEY_TITLE, "Song").putString(MediaMetadata.METADATA_KEY_ARTIST, "Singer")
        .putBitmap(MediaMetadata.METADATA_KEY_ART, art).build());
    // Reporting STATE_PLAYING switches the play button to the pause icon, so the next click sends
    // PAUSE as the fourth key.
    shadowOf(player).executeOnPlaybackStateChanged(
        new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1).build());
    idle();
    assertEquals("Song", text(R.id.tvSongName));
    assertEquals("Singer", text(R.id.tvSingerName));
    assertEquals(R.drawable.ic_pause, drawn(view(R.id.imgPlaySong)));
    click(R.id.imgPlaySong);
    assertEquals(KEYCODE_MEDIA_PAUSE, (int) keysReceived.get(3));

    // After closing and reopening, the title, artist, pause icon and art must still show, so the
    // track info is kept between openings.
    click(R.id.layClosePage);
    open();
    assertEquals("Song", text(R.id.tvSongName));
    assertEquals("Singer", text(R.id.tvSingerName));
    assertEquals(R.drawable.ic_pause, drawn(view(R.id.imgPlaySong)));
    Bitmap kept = ((BitmapDrawable) ((ImageView) view(R.id.imgMusic)).getDrawable()).getBitmap();
    // Only the green channel at (4, 4) is checked, against a threshold of 200 rather than for
    // exact equality.
    assertTrue(Color.green(kept.getPixel(4, 4)) > 200);
  }
}
