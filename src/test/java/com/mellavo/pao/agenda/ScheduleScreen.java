package com.mellavo.pao.agenda;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mellavo.pao.MainActivity;
import com.mellavo.pao.R;
import com.mellavo.pao.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The launcher's schedule as the tests of the schedule, its sessions and its filter read it. */
public final class ScheduleScreen {

    private ScheduleScreen() {
    }

    /** Starts the launcher and waits until the first day lists its sessions. */
    public static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> !texts(day(controller.get(), 0)).isEmpty());
        return controller;
    }

    /** The session list of the schedule's page at position (null while the page has no view). */
    public static RecyclerView day(MainActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
        return page.getView() == null ? null : page.getView().findViewById(R.id.recyclerview);
    }

    /** Each row of the list, made and bound by the list's own adapter. */
    public static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /**
     * The shown list's texts: a header's label (any space read as a plain one), or a row's title
     * with " *" when its bookmark mark shows; the banner is left out.
     */
    public static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (View row : list == null || !list.isShown() ? List.<View>of() : rows(list)) {
            TextView label = row.findViewById(R.id.tv_label);
            TextView title = row.findViewById(R.id.tv_title);
            if (label != null) {
                texts.add(label.getText().toString().replaceAll("[\\s\\u2009\\u202f]+", " "));
            } else if (title != null) {
                boolean marked = row.findViewById(R.id.iv_bookmarked).getVisibility() == View.VISIBLE;
                texts.add(title.getText() + (marked ? " *" : ""));
            }
        }
        return texts;
    }
}
