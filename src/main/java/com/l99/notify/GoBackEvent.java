package com.l99.notify;

/**
 * Asks the shown web page to go back one page.
 */
public class GoBackEvent {
}
