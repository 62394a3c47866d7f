// Stands in for the sectioned RecyclerView adapter library's Section (1.x): one block of rows in a
// SectionedRecyclerViewAdapter, an optional header and its items, each from its own layout.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class Section {

    private final boolean hasHeader;
    private final int headerResourceId;
    private final int itemResourceId;

    Section(int headerResourceId, int itemResourceId) {
        this.hasHeader = true;
        this.headerResourceId = headerResourceId;
        this.itemResourceId = itemResourceId;
    }

    Section(int itemResourceId) {
        this.hasHeader = false;
        this.headerResourceId = 0;
        this.itemResourceId = itemResourceId;
    }

    final boolean hasHeader() {
        return hasHeader;
    }

    int getHeaderResourceId() {
        return headerResourceId;
    }

    int getItemResourceId() {
        return itemResourceId;
    }

    /** The number of items, header not counted. */
    public abstract int getContentItemsTotal();

    /** The number of rows: the items plus the header, if any. */
    final int getSectionItemsTotal() {
        return getContentItemsTotal() + (hasHeader ? 1 : 0);
    }

    /** The holder for a view inflated from the item layout. */
    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    /** Binds the item at the position within this section (0 is the first item). */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /** The holder for a view inflated from the header layout; a plain holder unless overridden. */
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /** Binds the header; does nothing unless overridden. */
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }
}
