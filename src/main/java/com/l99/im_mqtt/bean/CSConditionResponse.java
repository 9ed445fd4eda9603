package com.l99.im_mqtt.bean;

import java.io.Serializable;

/**
 * The join condition of a group room, parsed from its condition JSON.
 */
public class CSConditionResponse implements Serializable {
}
