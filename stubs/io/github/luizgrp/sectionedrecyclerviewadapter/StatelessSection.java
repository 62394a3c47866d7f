// Stands in for the sectioned RecyclerView adapter library's StatelessSection (1.x): a Section
// made from a header layout and an item layout, or from an item layout alone (no header).
package io.github.luizgrp.sectionedrecyclerviewadapter;

public abstract class StatelessSection extends Section {

    public StatelessSection(int headerResourceId, int itemResourceId) {
        super(headerResourceId, itemResourceId);
    }

    public StatelessSection(int itemResourceId) {
        super(itemResourceId);
    }
}
