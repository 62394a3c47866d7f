/*
 * Loads the event record from the database and shows its program image in a zoomable PhotoView.
 * onStart starts the spinner and registers eventValueListener through Event.query. When a snapshot
 * exists, it is mapped to an Event, and updateUI hands programUrl to AppUtils.applyImageCache,
 * whose callbacks stop the spinner. onStop detaches the listener using the reference Event.query
 * returned. Creating the view also sets up a custom action bar and sends an analytics event tagged
 * with the stored event code.
 */
package com.mellavo.pao.glance;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Event;
import com.mellavo.pao.ui.FirebaseFragment;
import com.mellavo.pao.util.AppUtils;
import com.mellavo.pao.util.PreferencesWrapper;

import uk.co.senab.photoview.PhotoView;

/**
 * Displays the program-at-a-glance image of the event using PhotoView
 */

public class GlanceFragment extends FirebaseFragment {
	private Event eventInfo;

	private PhotoView photoView;
	private SwipeRefreshLayout refreshLayout;

	private DatabaseReference eventDatabaseReference;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.container_glance, container, false);

		// Set SwipeRefreshLayout
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
		refreshLayout.setRefreshing(false);
		// The refresh gesture is disabled, so the layout serves only as a loading indicator.
		refreshLayout.setEnabled(false);

		photoView = (PhotoView) rootView.findViewById(R.id.image_glance_program);
		photoView.setZoomable(true);

		setupCustomActionBar(rootView, getActivity().getResources().getColor(R.color.primaryColor), true, getString(R.string.navigation_program_at_glance));
		AnalyticsUtils.sendEvent("program_at_a_glance",
				"item_name", PreferencesWrapper.getEventCode(getActivity()));

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		refreshLayout.setRefreshing(true);
		eventDatabaseReference = Event.query(contentDatabaseReference, eventValueListener);
	}
	@Override
	public void onStop() {
		if (eventDatabaseReference != null)
			eventDatabaseReference.removeEventListener(eventValueListener);
		super.onStop();
	}

	protected void updateUI() {
		// Relies on eventInfo being set, which holds because only onDataChange calls this, right
		// after assigning it. Either cache callback, applied or file saved, ends the spinner.
		AppUtils.applyImageCache(context, eventInfo.programUrl, photoView, R.drawable.ic_image_default, false, new AppUtils.ApplyImageListener() {
			@Override
			public void onImageCacheApplied(Context context, String url, boolean ready) {
				refreshLayout.setRefreshing(false);
			}
			@Override
			public void onImageCacheFileSaved(Context context, String url, boolean ready) {
				refreshLayout.setRefreshing(false);
			}
		});
	}

	private ValueEventListener eventValueListener = new ValueEventListener() {
		@Override
		public void onDataChange(DataSnapshot dataSnapshot) {
			// A snapshot that does not exist leaves eventInfo and the image unchanged.
			if (dataSnapshot.exists()) {
				eventInfo = dataSnapshot.getValue(Event.class);
				updateUI();
			}
		}
		@Override
		public void onCancelled(DatabaseError databaseError) {
			// A failed read only stops the spinner; no image is requested.
			refreshLayout.setRefreshing(false);
		}
	};
}
