package com.l99.interfaces;

/** Told of the page a web view shows; each returns the value it was given. */
public interface JsCallback {
    String onUrl(String url);

    String onTitle(String title);
}
