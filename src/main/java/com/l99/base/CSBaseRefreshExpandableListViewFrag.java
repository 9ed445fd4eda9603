/*
 * Empty abstract fragment base that adds nothing to BaseFrag.
 */
package com.l99.base;

public abstract class CSBaseRefreshExpandableListViewFrag extends BaseFrag {
}
