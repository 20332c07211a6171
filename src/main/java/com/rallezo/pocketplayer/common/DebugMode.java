/*
 * Holds app-wide switches: debug and log are true only when the app store channel equals
 * "Developer", which is read once when the class initializes.
 */
package com.rallezo.pocketplayer.common;

import com.rallezo.pocketplayer.common.manager.ApplicationManager;

public class DebugMode {
    public static final boolean http = false;// 是否使用单元测试的服务器
    public static final boolean debug = "Developer".equals(ApplicationManager.getInstance().getAppStoreChannel());
    public static final boolean log = debug;// 开发者模式下，输出日志
    public static final boolean download = false;// 下载时不检查WiFi


}
