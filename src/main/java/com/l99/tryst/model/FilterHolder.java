/*
 * Immutable holder for one FindTrystFilterAct.Filter. The reference is kept as given and may be
 * null.
 */
package com.l99.tryst.model;

import com.l99.tryst.findtryst.FindTrystFilterAct;

public class FilterHolder {
    private final FindTrystFilterAct.Filter filter;

    public FilterHolder(FindTrystFilterAct.Filter filter){
        this.filter = filter;
    }

    public FindTrystFilterAct.Filter getFilter(){
        return filter;
    }
}
