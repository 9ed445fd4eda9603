package com.l99.api.javabean;

/**
 * Answer to registering the push token; callers read only the envelope.
 */
public class XingePushResponse extends EmptyResponseTwo {
}
