// Stands in for the sectioned RecyclerView adapter library's SectionedRecyclerViewAdapter (1.x): a
// RecyclerView adapter whose rows are the sections' headers and items, in the order the sections
// were added.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Map<String, Section> sections = new LinkedHashMap<>();
    /**
     * The view types: one per section class and layout, header and item apart, so a recycled view
     * only goes to a section of the class that made its holder. A type is its index here.
     */
    private final List<String> viewTypes = new ArrayList<>();

    /** Adds the section at the end under a new tag, which it returns. */
    public String addSection(Section section) {
        String tag = UUID.randomUUID().toString();
        addSection(tag, section);
        return tag;
    }

    /** Adds the section at the end under the tag (a section already under it is replaced in place). */
    public void addSection(String tag, Section section) {
        sections.put(tag, section);
    }

    /** The section under the tag, or null. */
    public Section getSection(String tag) {
        return sections.get(tag);
    }

    public void removeAllSections() {
        sections.clear();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections.values()) count += section.getSectionItemsTotal();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        for (Section section : sections.values()) {
            int total = section.getSectionItemsTotal();
            if (position < total) {
                String key = viewTypeKey(section, section.hasHeader() && position == 0);
                if (!viewTypes.contains(key)) viewTypes.add(key);
                return viewTypes.indexOf(key);
            }
            position -= total;
        }
        throw new IndexOutOfBoundsException("No row at position " + position);
    }

    /** Inflates the layout of the view type and asks a section of that type for the holder. */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        String key = viewTypes.get(viewType);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        for (Section section : sections.values()) {
            if (section.hasHeader() && key.equals(viewTypeKey(section, true))) {
                return section.getHeaderViewHolder(inflater.inflate(section.getHeaderResourceId(), parent, false));
            }
            if (key.equals(viewTypeKey(section, false))) {
                return section.getItemViewHolder(inflater.inflate(section.getItemResourceId(), parent, false));
            }
        }
        throw new IllegalStateException("No section for view type " + key);
    }

    /** Binds the header, or the item with its position within its section. */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (Section section : sections.values()) {
            int total = section.getSectionItemsTotal();
            if (position < total) {
                if (section.hasHeader() && position == 0) {
                    section.onBindHeaderViewHolder(holder);
                } else {
                    section.onBindItemViewHolder(holder, section.hasHeader() ? position - 1 : position);
                }
                return;
            }
            position -= total;
        }
        throw new IndexOutOfBoundsException("No row at position " + position);
    }

    private static String viewTypeKey(Section section, boolean header) {
        return section.getClass().getName() + (header
                ? " header " + section.getHeaderResourceId()
                : " item " + section.getItemResourceId());
    }
}
