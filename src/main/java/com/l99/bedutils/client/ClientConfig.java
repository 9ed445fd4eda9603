package com.l99.bedutils.client;

/** The client type sent with every api request. */
public class ClientConfig {
    public static final String clientType = "android";
}
