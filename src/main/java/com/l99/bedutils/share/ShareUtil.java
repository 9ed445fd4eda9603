package com.l99.bedutils.share;

/**
 * The sharing of ShareManager under the name some screens use.
 */
public class ShareUtil extends ShareManager {
}
