/*
 * Three callbacks, for statuses zero, one and two, each given a show flag.
 */
package com.l99.interfaces;

public interface StatusListener {
    void onStatusZero(boolean show);

    void onStatusOne(boolean show);

    void onStatusTwo(boolean show);
}
