/*
 * Shows a paged list of notes filtered by language and the other flag, with an input box whose
 * text and emoji are posted as a comment on a note. Both filters come from the arguments on first
 * creation and from saved state after that. update() empties the NoteAdapter and builds a
 * ListViewPager whose getNext fetches each page through AppService; pull-to-refresh from the host
 * BaseMain calls update() again. After a successful post, the comment and a higher reply count are
 * written into the adapter's note at position, so the row updates without a reload.
 */
package com.solnelix.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.quariro.mooding.R;
import com.solnelix.android.Config;
import com.solnelix.android.adapter.NoteAdapter;
import com.solnelix.android.entity.Comment;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.support.ExpressionPopWin;
import com.solnelix.android.utils.ListViewPager;

import java.util.Date;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

public class FragmentShare extends GoogleAdFragment implements
		ExpressionPopWin.onSelectListener {
	private ListView listView;
	private NoteAdapter adapter;
	private EditText etInput;
	private ImageButton btnSend;
	private ExpressionPopWin mExpressionWin;
	private View chat_expression;
	private ListViewPager listPager;
	private View pub_reply;
	private PullToRefreshAttacher mPullToRefreshAttacher;
	private String language;
	private boolean other;
	/**
	 * noteId picks the note the comment is posted to; position picks the adapter row that is
	 * updated when the post succeeds.
	 */
	private String noteId;
	private int position;
	private AppService service = AppService.getInstance(getActivity());

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.setUserVisibleHint(true);
		outState.putString("lang", language);
		outState.putBoolean("other", other);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.fragment_share, container, false);
		// Saved state wins over the arguments, so the values stored in onSaveInstanceState survive
		// recreation.
		if (savedInstanceState != null) {
			language = savedInstanceState.getString("lang");
			other = savedInstanceState.getBoolean("other");
		} else {
			language = getArguments().getString("lang");
			other = getArguments().getBoolean("other");
		}

		pub_reply = null;
		etInput = (EditText) view.findViewById(R.id.chat_input);
		btnSend = (ImageButton) view.findViewById(R.id.chat_send);
		listView = (ListView) view.findViewById(R.id.list);
		// The header's delete button hides only the adpanel inside it; the header row itself stays
		// at list position 0.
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

		chat_expression = view.findViewById(R.id.chat_expression);
		adapter = new NoteAdapter(getActivity());
		listView.setAdapter(adapter);
		chat_expression.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openEmotion();
			}
		});
		adapter.setSimpleListener(listView);

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input sends nothing; emoji added by onSelect are sent as their text, since
				// toString drops the image spans.
				if (!etInput.getText().toString().equals("")) {
					service.postComment(Config.getAppConfig(getActivity())
							.getUserId(), noteId, etInput.getText().toString(),
							new ServiceFinished(getActivity(), true) {

								@Override
								public void onSuccess(Object object) {
									super.onSuccess(object);
									Toast.makeText(
											getActivity(),
											getResources().getString(
													R.string.comment_success),
											Toast.LENGTH_SHORT).show();
									// Built before back() clears the input, because it reads the
									// input; the time comes from the device clock.
									Comment comment = new Comment();
									comment.setContent(etInput.getText()
											.toString());
									comment.setTime(new Date());
									comment.setUser(Config.getAppConfig(
											getActivity()).getUser());
									// Pushes the comment to the front of the note's temporary
									// comment list and adds one to its reply count; back() then
									// redraws the row.
									adapter.getDatas().getResults()
											.get(position).getCommentsTemp()
											.addFirst(comment);
									adapter.getDatas().getResults()
											.get(position)
											.setReplyNum(
													adapter.getDatas()
															.getResults()
															.get(position)
															.getReplyNum() + 1);
									back();
								}
							});

				}
			}
		});
		update();
		return view;
	}

	/**
	 * Creates the popup on first use with this fragment as its listener; later calls toggle it
	 * below the input box.
	 */
	private void openEmotion() {
		if (mExpressionWin != null) {
			if (mExpressionWin.isShowing()) {
				mExpressionWin.dismiss();
			} else if (!mExpressionWin.isShowing()) {
				mExpressionWin.showAsDropDown(etInput, 0, 0);
			}
		} else {
			mExpressionWin = new ExpressionPopWin(getActivity());
			mExpressionWin.setSelectListener(this);
			mExpressionWin.showAsDropDown(etInput, 0, 0);
		}
	}

	@Override
	public void onSelect(int id, String str) {
		// id 0 is the delete key: remove the character before the cursor
		if (id == 0) {
			// A cursor at 0 deletes the last character instead: with "ab" and the cursor at the
			// start, pos becomes 2 and "b" is removed. Empty text leaves pos at 0 and deletes
			// nothing.
			int pos = etInput.getSelectionStart();

			if (pos == 0) {
				pos = etInput.getText().length();
			}
			if (pos > 0) {
				etInput.getText().delete(pos - 1, pos);
			}
			return;
		}

		System.out.println("str:" + str);
		// Other ids are drawable resources; the image covers all of str, so the box holds str as
		// text but shows the picture, appended at the end rather than at the cursor.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
		ImageSpan imageSpan = new ImageSpan(getActivity(), bitmap);
		SpannableString spannableString = new SpannableString(str);
		spannableString.setSpan(imageSpan, 0, str.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		etInput.append(spannableString);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Needs the host to be BaseMain; its shared attacher makes a pull call update(), and the
		// fetch callback's onFinished ends the spinner.
		mPullToRefreshAttacher = ((BaseMain) getActivity())
				.getPullToRefreshAttacher();

		mPullToRefreshAttacher.addRefreshableView(listView,
				new uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener() {

					@Override
					public void onRefreshStarted(View refreshView) {
						update();
					}
				});
	}

	private void back() {
		etInput.setText("");
		pub_reply.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// NoteAdapter.postComment is static; any entry in it redraws the list when the fragment
		// resumes.
		if (NoteAdapter.postComment.size() > 0) {
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * The old pager's footer is removed before a new pager is made for the same list view. The
	 * pager passes the page number to getNext, and finished.onFinished() tells it that the
	 * appended page has arrived.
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
						service.getNotes(null, null, null, language, "0", null,
								other, page, getActivity(),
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

									@Override
									public void onFinished() {
										super.onFinished();
										mPullToRefreshAttacher
												.setRefreshComplete();
									}

								});
					}
				});
	}
}
