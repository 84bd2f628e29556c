package com.tl.control.center.ios.controlcenter.view;

import android.content.Context;

/**
 * The root of the bottom-edge handle's window.
 */
public class TopHandleView extends BaseOverlayView {

  public TopHandleView(Context context) {
    super(context);
  }
}
