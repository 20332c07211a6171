package com.rallezo.pocketplayer.common.base;

/**
 * 含 Fragment 的页面的基类
 */
public class BaseFragmentPage extends BasePage {
}
