package com.xh.browser.event;

/**
 * NewPageEvent
 */
public class NewPageEvent {
}
