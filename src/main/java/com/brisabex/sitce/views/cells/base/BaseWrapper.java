/*
 * Holds a cell's root view plus a type string that the adapter sets and compares when it recycles
 * views.
 */
package com.brisabex.sitce.views.cells.base;

import android.view.View;

public class BaseWrapper {
    protected View base;
    protected String type;
    
    public BaseWrapper(View base) {
        super();
        this.base = base;
    }

    public void setType(String type) {
        this.type = type;
    }

    public final String getType() {
        return type;
    }
    
}
