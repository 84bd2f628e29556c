package com.tl.control.center.ios.controlcenter.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The root of one of the app's windows. The service inflates the window's layout into it.
 */
public class BaseOverlayView extends FrameLayout {

  public BaseOverlayView(Context context) {
    super(context);
  }
}
