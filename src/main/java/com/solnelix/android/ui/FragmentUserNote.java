/*
 * Lists the notes of one user, passed in the arguments under "data", reusing the share layout but
 * wiring up only the list. update() builds a ListViewPager whose getNext fetches each page of that
 * user's notes and appends it to a NoteAdapter. A tap opens NoteDetailActivity for the note; a
 * long press offers to copy the note text, or to copy it and then call Language.translate. Both
 * listeners map list positions past the header and the promotion rows back to notes in the same
 * way.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quariro.mooding.R;
import com.solnelix.android.Language;
import com.solnelix.android.adapter.NoteAdapter;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.entity.User;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;
import com.solnelix.android.utils.TextViewTool;

public class FragmentUserNote extends BaseFragment {
	private ListView listView;
	private NoteAdapter adapter;
	private ListViewPager listPager;
	private User user;
	private AppService service = AppService.getInstance(getActivity());

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.setUserVisibleHint(true);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The user is read only from the arguments, never from saved state, so the arguments must
		// carry it on every creation.
		user = (User) getArguments().getSerializable("data");
		final ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.fragment_share, container, false);
		listView = (ListView) view.findViewById(R.id.list);
		final View headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_divide, null);
		listView.addHeaderView(headView);
		headView.findViewById(R.id.delete).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						headView.findViewById(R.id.adpanel).setVisibility(
								View.GONE);
					}
				});

		adapter = new NoteAdapter(getActivity());
		listView.setAdapter(adapter);

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
					int index, long time) {
				// Dialog labels: which 0 is the first entry of text_op, which 1 is the translator
				// string.
				String[] items = new String[] {
						getActivity().getResources().getStringArray(
								R.array.text_op)[0],
						getActivity().getResources().getString(
								R.string.translator), };
				// The header view takes list position 0, so getItemAtPosition is used instead of
				// indexing the adapter directly; the promotion rows shift the notes as in
				// NoteAdapter.setSimpleListener. The header and the promotion rows have no note.
				final Note note = (Note) parent.getItemAtPosition(index - (index - 1) / 10);
				// Traced: index 1 maps to 1, the first note; 11 is a promotion row and is skipped;
				// 12 maps to 12 - 1 = 11, the eleventh note. Index 0 maps to 0, the header added
				// without data, because -1 / 10 is 0 in Java. Positions up to 5 never count as
				// promotion rows, so index 1 is a note even though (1 - 1) % 10 is 0.
				if (note == null || index > 5 && (index - 1) % 10 == 0) {
					return true;
				}
				AlertDialog.Builder alert = new AlertDialog.Builder(
						new ContextThemeWrapper(getActivity(),
								R.style.AlertDialogCustom));
				alert.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							TextViewTool.copy(note.getContent(), getActivity());
						} else if (which == 1) {
							TextViewTool.copy(note.getContent(), getActivity());
							Language.translate(getActivity());
						}
					}
				}).setCancelable(true).show();
				// Consumes the long press, so the normal click does not also fire.
				return true;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int index,
					long id) {
				// Promotion rows do nothing; other rows use the same mapping as the long press, so
				// index 12 opens the eleventh note.
				if (index > 5 && (index - 1) % 10 == 0) {
					return;
				}
				Intent intent = new Intent(getActivity(),
						NoteDetailActivity.class);
				Note note = (Note) parent.getItemAtPosition(index - (index - 1) / 10);
				intent.putExtra("data", note);
				getActivity().startActivity(intent);

			}
		});
		update();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// NoteAdapter.postComment is static; any entry in it redraws the list when this screen
		// resumes.
		if (NoteAdapter.postComment.size() > 0) {
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Empties the adapter and removes the old pager's footer before a new ListViewPager asks
	 * getNext for pages. The query passes only the user id, "0" and other as false. With no
	 * pull-to-refresh on this screen, only onSuccess is handled, appending each page and then
	 * calling finished.onFinished().
	 */
	public void update() {
		adapter.clear();
		if (listPager != null) {
			listPager.removeFootView();
		}
		listPager = new ListViewPager(getActivity(), listView,
				new ListViewPager.PagerService() {

					@Override
					public void getNext(int page,
							final ListViewPager.OnServiceFinished finished) {
						service.getNotes(user.getId(), null, null, null, "0", null,
								false, page, getActivity(),
								new ServiceFinished<NoteResultList>(
										getActivity(), false) {

									@Override
									public void onSuccess(
											NoteResultList object) {
										super.onSuccess(object);
										adapter.addItems(object.getResults());
										adapter.notifyDataSetChanged();
										finished.onFinished();
									}
								});
					}
				});
	}
}
