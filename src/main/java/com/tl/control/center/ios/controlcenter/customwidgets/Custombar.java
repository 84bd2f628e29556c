/*
 * A plain SeekBar subclass whose one constructor is the (Context, AttributeSet) form that layout
 * inflation calls.
 */
package com.tl.control.center.ios.controlcenter.customwidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The panel's sliders.
 */
public class Custombar extends SeekBar {

  public Custombar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
