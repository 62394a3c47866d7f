/*
 * Shows the list of experts from the realtime database and opens an expert's profile when a row
 * reports a profile tap. onStart shows the refresh spinner and attaches expertEventListener
 * through Expert.queryList. Each callback rebuilds dataList and calls updateUI, which switches
 * between the list and the empty view and stops the spinner. onStop detaches the listener from the
 * reference that queryList returned.
 */
package com.mellavo.pao.expert;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Expert;
import com.mellavo.pao.ui.FirebaseFragment;
import com.mellavo.pao.ui.ListAction;
import com.mellavo.pao.ui.UIUtils;
import com.mellavo.pao.util.PreferencesWrapper;

import java.util.ArrayList;
import java.util.List;

public class ExpertsFragment extends FirebaseFragment implements ListAction.OnExpertItemListener {
  private View emptyView;
  private SwipeRefreshLayout refreshLayout;
  private RecyclerView recyclerView;

  private ExpertAdapter adapter;
  /**
   * Stays null until the first snapshot that exists arrives; afterwards it is cleared and refilled
   * in place, so the adapter may hold this same list.
   */
  private List<Expert> dataList;
  /**
   * Kept so onStop can remove the listener from the exact reference it was registered on.
   */
  private DatabaseReference expertsDatabaseReference;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.container_recyclerview, container, false);
    emptyView = UIUtils.setEmptyView(rootView, R.drawable.ic_empty_sched,
        getString(R.string.empty_speaker_main), getString(R.string.empty_speaker_desc));
    refreshLayout = rootView.findViewById(R.id.swiperefresh);
    // Refreshing is turned off and pull-to-refresh is disabled, so the layout serves only as a
    // loading spinner that onStart and updateUI drive.
    refreshLayout.setRefreshing(false);
    refreshLayout.setEnabled(false);
    recyclerView = rootView.findViewById(R.id.recyclerview);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    adapter = new ExpertAdapter(context, this, true);
    recyclerView.setAdapter(adapter);
    return rootView;
  }

  @Override
  public void onStart() {
    super.onStart();
    // The spinner stays on until the first data or cancel callback reaches updateUI.
    refreshLayout.setRefreshing(true);
    expertsDatabaseReference = Expert.queryList(contentDatabaseReference, expertEventListener);
  }

  @Override
  public void onStop() {
    // After removal no callback runs while the fragment is stopped; onStart attaches a fresh
    // listener the next time.
    if (expertsDatabaseReference != null) {
      expertsDatabaseReference.removeEventListener(expertEventListener);
    }
    super.onStop();
  }

  /**
   * A null or empty list shows the empty view and leaves the adapter untouched; otherwise the
   * current list is pushed to the adapter. Both paths stop the spinner.
   */
  protected void updateUI() {
    if (dataList == null || dataList.isEmpty()) {
      recyclerView.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
    } else {
      emptyView.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
      adapter.updateData(dataList);
    }
    refreshLayout.setRefreshing(false);
  }

  private ValueEventListener expertEventListener = new ValueEventListener() {
    @Override public void onDataChange(DataSnapshot dataSnapshot) {
      // This method is called once with the initial value and again
      // whenever data at this location is updated.
      DebugLog.w(ExpertsFragment.this, "onDataChange dataSnapshotExists:"
          + ((dataSnapshot != null) ? dataSnapshot.toString() : "NULL") + "***");
      // When the snapshot does not exist, dataList is emptied, which shows the empty view.
      if (!dataSnapshot.exists() && dataList != null) {
        dataList.clear();
      }
      // Children that fail to parse are logged and skipped, so the rest still show; for example,
      // with 3 children and 1 failure, 2 rows appear.
      if (dataSnapshot.exists()) {
        if (dataList == null) {
          dataList = new ArrayList<>();
        } else {
          dataList.clear();
        }
        for (DataSnapshot data : dataSnapshot.getChildren()) {
          try {
            dataList.add(Expert.parse(data));
          } catch (Exception e) {
            PrintException.print(ExpertsFragment.this, e);
          }
        }
      }
      updateUI();
    }

    // The list is left as it was, and only the spinner and the list or empty-view state are
    // refreshed.
    @Override public void onCancelled(DatabaseError databaseError) {
      // Failed to read value
      DebugLog.w(ExpertsFragment.this, "onCancelled databaseError:"
          + ((databaseError != null) ? databaseError.getDetails() : "NULL") + "***");
      updateUI();
    }
  };

  @Override
  public void onViewProfile(Expert expert) {
    // A null expert is ignored before any analytics or navigation happen.
    if (expert == null) {
      return;
    }
    // send analytics
    AnalyticsUtils.sendEvent("view_expert_detail", "item_name",
        PreferencesWrapper.getEventCode(getActivity()) + "_" + expert.name);
    Intent intent = new Intent(getActivity(), ExpertProfileActivity.class);
    intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", expert.id);
    getActivity().startActivity(intent);
  }

  @Override
  public void onAskExpertQuestion(Expert expert) {
    // do nothing
  }

  @Override
  public void onRateExpert(String expertId, String expertName) {
    // do nothing
  }
}
