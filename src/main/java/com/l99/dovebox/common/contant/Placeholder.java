/*
 * Declares an empty public class with no fields or methods.
 */
package com.l99.dovebox.common.contant;

public class Placeholder {
}
