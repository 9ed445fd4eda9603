package com.l99.notify;

/**
 * Posted after the risk check code was accepted.
 */
public class RiskVerifySuccessEvent {
}
