package com.rallezo.pocketplayer.common.base;

/**
 * 网络请求 Manager 的基类
 */
public class BaseRequestManager extends BaseManager {
}
