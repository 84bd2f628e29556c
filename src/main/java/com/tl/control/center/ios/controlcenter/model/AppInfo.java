package com.tl.control.center.ios.controlcenter.model;

/**
 * A favourite-app slot. An empty slot has both fields equal to "NON_APP".
 */
public class AppInfo {

  public String packageName;
  public String type;

  public AppInfo(String packageName, String type) {
    this.packageName = packageName;
    this.type = type;
  }
}
