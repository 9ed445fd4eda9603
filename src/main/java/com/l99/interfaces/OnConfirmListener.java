/*
 * Adds no members; its only method is the inherited confirmListener.
 */
package com.l99.interfaces;

public interface OnConfirmListener extends ConfirmListener2 {
}
