package com.l99.event.pay;

/**
 * A recharge has been paid and its order confirmed (RechargeLongbiFragment).
 */
public class RechargeSuccessEvent {
}
