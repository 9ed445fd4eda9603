package com.l99.notify;

/**
 * Posted when Back is pressed on a web page screen.
 */
public class WebViewBackEvent {
}
