package com.tl.control.center.ios.controlcenter.view;

import android.content.Context;

/**
 * The root of the left or right edge handle's window.
 */
public class SideHandleView extends BaseOverlayView {

  public SideHandleView(Context context) {
    super(context);
  }
}
