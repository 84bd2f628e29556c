/*
 * Holds the service so its key dispatch can call back into it; every key except BACK goes on to
 * the normal dispatch.
 */
package com.tl.control.center.ios.controlcenter.overlay;

import android.content.Context;
import android.view.KeyEvent;

import com.tl.control.center.ios.controlcenter.service.ControlCenterService;
import com.tl.control.center.ios.controlcenter.view.BaseOverlayView;

/**
 * The panel's root. Its window takes keys, and BACK closes the panel.
 */
public class OverlayView extends BaseOverlayView {

  public ControlCenterService service;

  public OverlayView(Context context, ControlCenterService service) {
    super(context);
    this.service = service;
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      // Down and up are both consumed, but only the up hides the panel, so one press hides it
      // once.
      if (event.getAction() == KeyEvent.ACTION_UP) {
        service.hideOverlay();
      }
      return true;
    }
    return super.dispatchKeyEvent(event);
  }
}
