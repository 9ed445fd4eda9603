package com.l99.notify;

/**
 * Marker class without data.
 */
public class IotaSignal {

}
