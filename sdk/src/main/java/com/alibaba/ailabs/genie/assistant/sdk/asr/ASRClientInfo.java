/*
 * Holds the settings that ASRClient sends to the server and derives the key that identifies the
 * client in registration and in every per-setting call. Flags default to UI shown and enabled,
 * both modes default to 0, and the key stays null until updateKey runs.
 */
package com.alibaba.ailabs.genie.assistant.sdk.asr;

import android.text.TextUtils;

public class ASRClientInfo {
  private boolean isShowUI = true;
  private int resultMode;
  private int serverMode;
  private boolean isEnable = true;
  private boolean isBackgroundService = false;
  private boolean isWindowType = false;

  //key
  private String packageName;
  /**
   * className and pkg are alternative key parts; className takes priority, and packageName is the
   * fallback.
   */
  private String className;
  private String pkg;
  /**
   * Only updateKey assigns this, so changes to the name fields take effect only after another
   * updateKey call.
   */
  private String key;

  public boolean isShowUI() {
    return isShowUI;
  }

  public void setShowUI(boolean showUI) {
    isShowUI = showUI;
  }

  public int getResultMode() {
    return resultMode;
  }

  public void setResultMode(int resultMode) {
    this.resultMode = resultMode;
  }

  public int getServerMode() {
    return serverMode;
  }

  public void setServerMode(int serverMode) {
    this.serverMode = serverMode;
  }

  public boolean isEnable() {
    return isEnable;
  }

  public void setEnable(boolean enable) {
    isEnable = enable;
  }

  public boolean isBackgroundService() {
    return isBackgroundService;
  }

  public void setBackgroundService(boolean backgroundService) {
    isBackgroundService = backgroundService;
  }

  public boolean isWindowType() {
    return isWindowType;
  }

  public void setWindowType(boolean windowType) {
    isWindowType = windowType;
  }

  public String getPackageName() {
    return packageName;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public String getClassName() {
    return className;
  }

  public void setClassName(String className) {
    this.className = className;
  }

  public String getPkg() {
    return pkg;
  }

  public void setPkg(String pkg) {
    this.pkg = pkg;
  }

  public String getKey() {
    return key;
  }

  public void updateKey() {
    // Example: packageName "p" with className "p.Main" gives "p_p.Main"; with no className and pkg
    // "q" the key is "q"; with neither, it is the package name, which may be null.
    String packageName = getPackageName();
    String className = getClassName();
    String pkg = getPkg();

    if (!TextUtils.isEmpty(className)) {
      key = packageName + "_" + className;
    } else if (!TextUtils.isEmpty(pkg)) {
      key = pkg;
    } else {
      key = packageName;
    }
  }

  /**
   * The key is not part of this text, so logs show the name fields but not the key derived from
   * them.
   */
  @Override
  public String toString() {
    return "AsrClientinfo{" +
        "isShowUI=" + isShowUI +
        ", resultMode=" + resultMode +
        ", serverMode=" + serverMode +
        ", isEnable=" + isEnable +
        ", isBackgroundService=" + isBackgroundService +
        ", isWindowType=" + isWindowType +
        ", packageName='" + packageName + '\'' +
        ", pkg='" + pkg + '\'' +
        ", className='" + className + '\'' +
        '}';
  }
}
