// Stands in for eesylib's BaseListAdapter: a BaseAdapter over a list; subclasses supply getView.
package com.mellavo.eesylib.ui;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    private final List<T> dataList;

    /** Keeps the list itself, not a copy. */
    public BaseListAdapter(Context context, List<T> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
