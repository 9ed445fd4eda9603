/*
 * Adds nothing to OnItemLongClickListener2; its onItemLongClick is the only method.
 */
package com.l99.interfaces;

public interface OnItemLongClickListener extends OnItemLongClickListener2 {
}
