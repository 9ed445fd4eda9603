/*
 * Adds nothing to ConfirmListener2; implementers supply its confirmListener method.
 */
package com.l99.interfaces;

public interface DialogConfirmListener extends ConfirmListener2 {
}
