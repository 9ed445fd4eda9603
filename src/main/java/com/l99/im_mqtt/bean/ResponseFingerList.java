package com.l99.im_mqtt.bean;

import java.io.Serializable;

/**
 * One stake choice of the rock-paper-scissors game.
 */
public class ResponseFingerList implements Serializable {
}
