package com.xh.browser.event;

/**
 * 用于通知页面进行刷新
 */
public class RefreshEvent {
}
