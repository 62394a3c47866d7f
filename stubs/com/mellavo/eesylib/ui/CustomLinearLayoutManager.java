// Stands in for eesylib's CustomLinearLayoutManager: a LinearLayoutManager whose vertical
// scrolling can be switched off (for a list inside a scrolling screen).
package com.mellavo.eesylib.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    /** Off: the list does not scroll vertically itself. */
    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
