/*
 * Declares an empty public class with no members of its own.
 */
package com.l99.chat.group;

public class PlaceholderTwo {
}
