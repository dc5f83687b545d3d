/*
 * Lists the current user's own notes, filtered by review status through a four-entry action-bar
 * list, and lets the user open or delete each note. Choosing a filter calls requestDate with the
 * matching status and stores it in curStatus, so pull-to-refresh keeps the selected filter.
 * requestDate rebuilds a ListViewPager that pages notes for the configured user id into a
 * NoteAdapter. Both click handlers map list positions to notes with the same arithmetic and skip
 * positions that hold no note.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import com.quariro.mooding.R;
import com.solnelix.android.Config;
import com.solnelix.android.adapter.NoteAdapter;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

@SuppressWarnings("deprecation")
public class NoteUserActivity extends BaseGoogleAd {

	/**
	 * Status values sent to getNotes. Navigation positions 1, 2 and 3 map to STATUS_DENGDAI,
	 * STATUS_TONGGUO and STATUS_BUTONGGUO in that order, and position 0 sends null for no filter.
	 */
	private static final String STATUS_BUTONGGUO = "2";
	private static final String STATUS_TONGGUO = "0";
	private static final String STATUS_DENGDAI = "1";
	private ListView listView;
	/**
	 * The last status chosen, or null for all statuses. Pull-to-refresh reads it.
	 */
	private String curStatus;
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if(NoteAdapter.postComment.size()>0)
			adapter.notifyDataSetChanged();
	}
	private NoteAdapter adapter;
	private ListViewPager pager;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_note_user);
		getSupportActionBar()
		.setTitle(getResources().getString(R.string.mypost));
		listView = (ListView) findViewById(R.id.list);

		// The header occupies list position 0 and shifts every note down by one. Its delete button
		// hides only the header's adpanel, and the header row itself stays.
		final View headView = LayoutInflater.from(this).inflate(
				R.layout.view_divide, null);
		listView.addHeaderView(headView);

		headView.findViewById(R.id.delete).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						headView.findViewById(R.id.adpanel).setVisibility(
								View.GONE);
					}
				});
		// onCreate never calls requestDate directly. The first page loads when the navigation list
		// reports its initial selection, position 0 (all statuses).
		getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_LIST);

		final List<String> list = new ArrayList<String>();
		list.add(getResources().getString(R.string.all));
		list.add(getResources().getString(R.string.dengdaishenhe));
		list.add(getResources().getString(R.string.shenhetongguo));
		list.add(getResources().getString(R.string.shenhebutongguo));
		adapter = new NoteAdapter(this);
		listView.setAdapter(adapter);

		SpinnerAdapter sp = new ArrayAdapter<String>(this,
				R.layout.view_actionbar_list, list);
		getSupportActionBar().setListNavigationCallbacks(sp,
				new ActionBar.OnNavigationListener() {

					@Override
					public boolean onNavigationItemSelected(int arg0, long arg1) {
						switch (arg0) {
						case 0:
							requestDate(null);
							curStatus = null;
							break;
						case 1:

							requestDate(STATUS_DENGDAI);
							curStatus = STATUS_DENGDAI;
							break;
						case 2:

							requestDate(STATUS_TONGGUO);
							curStatus = STATUS_TONGGUO;
							break;
						case 3:
							requestDate(STATUS_BUTONGGUO);
							curStatus = STATUS_BUTONGGUO;
							break;
						default:
							break;
						}
						return false;
					}
				});


		mPullToRefreshAttacher.addRefreshableView(listView, new PullToRefreshAttacher.OnRefreshListener() {
			
			@Override
			public void onRefreshStarted(View arg0) {
				requestDate(curStatus);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int arg2, long arg3) {
				// The promotion rows shift the notes as in NoteAdapter.setSimpleListener; the header
				// and the promotion rows have no note to delete.
				final Note note = (Note) arg0.getItemAtPosition(arg2 - (arg2 - 1) / 10);
				// Worked positions: position 1 reads item 1, the first note. Position 11 is
				// skipped. Position 12 reads item 12 - 1 = 11. Position 1 passes because arg2 > 5
				// is false, even though (1 - 1) % 10 is 0. At position 0, (0 - 1) / 10 truncates
				// to 0, which is the header, and the header's data is null.
				if (note == null || arg2 > 5 && (arg2 - 1) % 10 == 0)
					return true;
				new AlertDialog.Builder(new ContextThemeWrapper(NoteUserActivity.this,R.style.AlertDialogCustom))
						.setMessage(
								getResources().getString(
										R.string.deleteNote))
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											int which) {

										service.deleteNote(
												note.getId(), new ServiceFinished() {

													@Override
													public void onSuccess(
															Object object) {
														super.onSuccess(object);
														// Removing the note from the adapter makes its row
														// disappear without a reload.
														adapter.removeItem(note);
														adapter.notifyDataSetChanged();
													}
													
													@Override
													public void onFinished() {
														dialog.dismiss();
													}
												});

									}
								})
						.setNegativeButton(R.string.cancle,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {

										dialog.dismiss();
									}
								}).create().show();
				// Consumes the long press, so the normal item click does not fire as well.
				return true;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Uses the same position mapping as the long-click handler and ignores promotion
				// positions.
				if (arg2 > 5 && (arg2 - 1) % 10 == 0)
					return;
				Intent intent = new Intent(NoteUserActivity.this,NoteDetailActivity.class);
				
				intent.putExtra("data", (Note)arg0.getItemAtPosition(arg2 - (arg2 - 1) / 10));
				startActivity(intent);
			}
		});

	}

	public void requestDate(final String status) {

		// Clearing the adapter and dropping the old footer makes a filter change or a refresh
		// start again at the first page instead of appending to the previous status's notes.
		adapter.clear();
		if (pager != null)
			pager.removeFootView();
		pager = new ListViewPager(this, listView, new ListViewPager.PagerService() {
			@Override
			public void getNext(final int page, final ListViewPager.OnServiceFinished finished) {
				// Filters by the configured user id and the given status, where null means every
				// status.
				service.getNotes(Config.getAppConfig(NoteUserActivity.this).getUserId(), null,
						 null, null, status, null, false, page,NoteUserActivity.this,
						new ServiceFinished<NoteResultList>() {
							@Override
							public void onSuccess(NoteResultList object) {
								super.onSuccess(object);

								adapter.addItems(object.getResults());
								adapter.notifyDataSetChanged();

								finished.onFinished();
							}
							@Override
							public void onFinished() {
								super.onFinished();
								mPullToRefreshAttacher.setRefreshComplete();
							}
						});

			}
		});


	}

}
