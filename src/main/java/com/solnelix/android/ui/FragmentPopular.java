/*
 * Shows a paged list of notes in one of four modes chosen by WordType, under a header that holds
 * an ad panel and a flipper of recent gift records. onCreateView reads its settings from saved
 * state or arguments, builds the header and the adapter, then runs the loader for the mode.
 * onViewCreated hooks pull-to-refresh so that a refresh reruns that same loader. Each loader
 * clears the adapter, drops the previous pager's footer and builds a new ListViewPager whose
 * getNext requests one page and appends the results. Gift records are fetched once into
 * AppContext.mGiftuserResultList and reused by later instances.
 */
package com.solnelix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.quariro.mooding.R;
import com.solnelix.android.AppContext;
import com.solnelix.android.Config;
import com.solnelix.android.adapter.NoteAdapter;
import com.solnelix.android.entity.Giftuser;
import com.solnelix.android.entity.GiftuserResultList;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.entity.Result;
import com.solnelix.android.net.RestApi;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.utils.HttpUtil;
import com.solnelix.android.utils.Jsoner;
import com.solnelix.android.utils.ListViewPager;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.StringUtils;
import com.solnelix.android.utils.SubAjaxCallback;

import java.util.HashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

public class FragmentPopular extends GoogleAdFragment {

	/**
	 * Milliseconds in one day: 3600 × 24 × 1000 = 86,400,000. Week, month (30 days) and year (365
	 * days) are multiples of it, e.g. year = 31,536,000,000, which is past the int range and why
	 * these are long.
	 */
	public static final long day = 3600 * 24 * 1000;
	public static final long week = day * 7;
	public static final long month = day * 30;
	public static final long year = day * 365;

	private PullToRefreshAttacher mPullToRefreshAttacher;

	/**
	 * Picks the loader: last runs updateLast, hot runs update, nar runs updateNar and attention
	 * runs updateAttention. Constants are stored with name() and read back with valueOf, so
	 * renaming one breaks restoring saved state and arguments.
	 */
	public static enum WordType {
		last, hot, nar, attention
	}

	/**
	 * Writes the five settings that onCreateView reads back under the same keys; changing a key
	 * here means changing it there too.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
		outState.putString("lang", language);
		outState.putBoolean("other", other);
		outState.putString("wordType", mWordType.name());
		outState.putString("type", type);
		outState.putString("date", date);

	}

	private ListView listView;
	private NoteAdapter adapter;
	private ListViewPager listPager;
	private ViewFlipper mFlipper;
	private String language;
	private boolean other;
	private AppService service = AppService.getInstance(getActivity());
	/**
	 * Default mode only until onCreateView replaces it from saved state or arguments, which
	 * happens before any loader runs.
	 */
	private WordType mWordType = WordType.nar;
	/**
	 * Kept as "0" when the arguments carry no "type".
	 */
	private String type = "0";
	/**
	 * Stays null unless the arguments or saved state supply a date.
	 */
	private String date;

	/**
	 * NoteAdapter.postComment is static, so it is shared by every NoteAdapter; when it holds
	 * entries on resume, the list redraws so that its rows pick them up.
	 */
	public void onResume() {
		super.onResume();
		if (NoteAdapter.postComment.size() > 0) {
			adapter.notifyDataSetChanged();
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Saved state wins over arguments, so a recreated fragment keeps the mode and filters it
		// had. WordType.valueOf throws if the stored name is null or matches no constant.
		if (savedInstanceState != null) {
			language = savedInstanceState.getString("lang");
			other = savedInstanceState.getBoolean("other");
			mWordType = WordType.valueOf(savedInstanceState
					.getString("wordType"));
			type = savedInstanceState.getString("type");
			date = savedInstanceState.getString("date");
		} else {
			language = getArguments().getString("lang");
			other = getArguments().getBoolean("other");
			mWordType = WordType
					.valueOf(getArguments().getString("wordType"));
			// Arguments without "type" or "date" leave the field defaults ("0" and null) in place.
			if (getArguments().getString("type") != null) {
				type = getArguments().getString("type");
			}
			if (getArguments().getString("date") != null)
				date = getArguments().getString("date");
		}
		View v = inflater.inflate(R.layout.fragment_share, container, false);
		final View headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_divide, null);
		listView = (ListView) v.findViewById(R.id.list);
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(headView);
		// The delete control hides only the ad panel inside the header; the gift flipper stays
		// visible.
		headView.findViewById(R.id.delete).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						headView.findViewById(R.id.adpanel).setVisibility(
								View.GONE);
					}
				});
		mFlipper = (ViewFlipper) headView.findViewById(R.id.flipper);
		// Acts as a static cache: the first instance fetches page 1 of 12 gift records in the
		// app's configured language, and later instances reuse that list without a request.
		if (AppContext.mGiftuserResultList == null) {
			AQuery aq = new AQuery(getActivity());
			aq.ajax(RestApi.getUrl("getGiftRecords?p=1&size=12&language="
					+ Config.getAppConfig(getActivity()).loadLanguage()),
					String.class, new AjaxCallback<String>() {
						@Override
						public void callback(String url, String object,
								AjaxStatus status) {
							super.callback(url, object, status);
							GiftuserResultList datas = Jsoner
									.parseObjectAgency(object,
											GiftuserResultList.class);
							// A null parse leaves the cache null, so the next instance fetches
							// again.
							AppContext.mGiftuserResultList = datas;
							// The response can arrive after the fragment is detached; showGifts
							// needs the activity and resources, so it runs only while the fragment
							// is added.
							if (isAdded())
								showGifts(datas);
						}
					});
		} else {
			// The cached list is rebuilt into this instance's own flipper.
			showGifts(AppContext.mGiftuserResultList);
		}

		adapter = new NoteAdapter(getActivity());
		listView.setAdapter(adapter);
		adapter.setSimpleListener(listView);
		// Initial load for the chosen mode; the same switch runs again on pull-to-refresh.
		switch (mWordType) {
		case last:
			updateLast();
			break;
		case hot:
			update();
			break;
		case nar:
			updateNar();
			break;
		case attention:
			updateAttention();
			break;
		}
		return v;
	}

	/**
	 * Loads notes in the fragment's own language. It sends "other" only when that flag is set, and
	 * applies the configured gender filter.
	 */
	public void updateLast() {
		AppService.getInstance(getActivity());
		// Clearing the rows and removing the old pager's footer lets the new pager start from an
		// empty list.
		adapter.clear();
		if (listPager != null)
			listPager.removeFootView();

		listPager = new ListViewPager(getActivity(), listView,
				new ListViewPager.PagerService() {
					@Override
					public void getNext(final int page,
							final ListViewPager.OnServiceFinished finished) {
						Map<String, String> map = new HashMap<String, String>();
						if (other)
							map.put("other", "other");
						map.put("language", language);
						map.put("status", "0");
						map.put("p", page + "");
						map.put("size", "21");
						map.put("noComment", "true");
						map.put("type", type);
						// Filter mode "BOY" sends gender "0" and "GIRL" sends "1"; "ALL" or any
						// other value sends no gender at all.
						String cur = Config.getAppConfig(getActivity())
								.loadFilterMode();
						if (!"ALL".equals(cur)) {
							if ("BOY".equals(cur))
								map.put("gender", "0");
							else if ("GIRL".equals(cur))
								map.put("gender", "1");
						}
						// The request goes through HttpUtil; SubAjaxCallback delivers either the
						// raw string to callback or a Result to onFailed.
						new HttpUtil(getActivity()).ajax(
								RestApi.getUrl("getNotes?"), map,
								String.class,
								new SubAjaxCallback<String>(getActivity()) {
									@Override
									public void callback(String url,
											String object, AjaxStatus status) {
										super.callback(url, object, status);
										NoteResultList results = Jsoner
												.parseObjectAgency(object,
														NoteResultList.class);
										// A response that does not parse returns here, before the
										// pager's finished callback and setRefreshComplete run.
										if (results == null)
											return;
										// Appends rather than replaces, so page 2 lands below page
										// 1. finished tells the pager the page is done.
										// mPullToRefreshAttacher is the one set in onViewCreated.
										adapter.addItems(results.getResults());
										adapter.notifyDataSetChanged();
										finished.onFinished();
										mPullToRefreshAttacher
												.setRefreshComplete();
									}

									@Override
									public void onFailed(Result result) {
										super.onFailed(result);
										mPullToRefreshAttacher
												.setRefreshComplete();
									}
								});
					}
				});
	}

	/**
	 * Loads notes using the "lang" and "lat" values of the stored user and the app's configured
	 * language, not the fragment's language field. It keeps the same gender filter, page size and
	 * reset-then-rebuild steps as updateLast.
	 */
	public void updateNar() {
		adapter.clear();
		if (listPager != null)
			listPager.removeFootView();

		listPager = new ListViewPager(getActivity(), listView,
				new ListViewPager.PagerService() {
					@Override
					public void getNext(final int page,
							final ListViewPager.OnServiceFinished finished) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("lang", Config.getAppConfig(getActivity())
								.getUser().getLang());
						map.put("lat", Config.getAppConfig(getActivity())
								.getUser().getLat());
						String cur = Config.getAppConfig(getActivity())
								.loadFilterMode();
						if (!"ALL".equals(cur)) {
							if ("BOY".equals(cur))
								map.put("gender", "0");
							else if ("GIRL".equals(cur))
								map.put("gender", "1");
						}
						map.put("language", Config.getAppConfig(getActivity())
								.loadLanguage());
						map.put("status", "0");
						map.put("p", page + "");
						map.put("size", "21");
						map.put("noComment", "true");
						new HttpUtil(getActivity()).ajax(
								RestApi.getUrl("getNotes?"), map,
								String.class,
								new SubAjaxCallback<String>(getActivity()) {
									@Override
									public void callback(String url,
											String object, AjaxStatus status) {
										super.callback(url, object, status);
										NoteResultList results = Jsoner
												.parseObjectAgency(object,
														NoteResultList.class);
										if (results == null)
											return;
										adapter.addItems(results.getResults());
										adapter.notifyDataSetChanged();
										finished.onFinished();
										mPullToRefreshAttacher
												.setRefreshComplete();
									}

									@Override
									public void onFailed(Result result) {
										super.onFailed(result);
										mPullToRefreshAttacher
												.setRefreshComplete();
									}
								});
					}
				});
	}

	/**
	 * Loads notes for the "attention" query, keyed by the logged-in user's id. It reads neither a
	 * language nor the filter mode, and sends gender as the fixed string shown.
	 */
	public void updateAttention() {
		adapter.clear();
		if (listPager != null)
			listPager.removeFootView();

		listPager = new ListViewPager(getActivity(), listView,
				new ListViewPager.PagerService() {
					@Override
					public void getNext(final int page,
							final ListViewPager.OnServiceFinished finished) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("attention", "attention");
						map.put("status", "0");
						map.put("p", page + "");
						map.put("size", "21");
						map.put("noComment", "true");
						map.put("gender", "test");
						map.put("userId",
								Config.getAppConfig(getActivity()).getUserId());

						new HttpUtil(getActivity()).ajax(
								RestApi.getUrl("getNotes?"), map,
								String.class,
								new SubAjaxCallback<String>(getActivity()) {
									@Override
									public void callback(String url,
											String object, AjaxStatus status) {
										super.callback(url, object, status);
										NoteResultList results = Jsoner
												.parseObjectAgency(object,
														NoteResultList.class);
										if (results == null)
											return;
										adapter.addItems(results.getResults());
										adapter.notifyDataSetChanged();
										finished.onFinished();
										mPullToRefreshAttacher
												.setRefreshComplete();
									}

									@Override
									public void onFailed(Result result) {
										super.onFailed(result);
										mPullToRefreshAttacher
												.setRefreshComplete();
									}
								});
					}
				});
	}

	/**
	 * Runs after onCreateView, so listView already exists here. The host activity must be a
	 * BaseMain, since the cast fails otherwise; its attacher is shared with the activity.
	 */
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPullToRefreshAttacher = ((BaseMain) getActivity())
				.getPullToRefreshAttacher();
		mPullToRefreshAttacher.addRefreshableView(listView,
				new uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener() {

					@Override
					public void onRefreshStarted(View view) {
						// Reruns the current mode's loader, which clears the list and rebuilds the
						// pager from scratch.
						switch (mWordType) {
						case last:
							updateLast();
							break;
						case hot:
							update();
							break;
						case nar:
							updateNar();
							break;
						case attention:
							updateAttention();
							break;
						}
					}
				});
	}

	/**
	 * Hot mode: queries getHotNotes with the fragment's date and type, its language, the optional
	 * "other" flag and the gender filter.
	 */
	public void update() {

		adapter.clear();
		if (listPager != null)
			listPager.removeFootView();

		listPager = new ListViewPager(getActivity(), listView,
				new ListViewPager.PagerService() {
					@Override
					public void getNext(final int page,
							final ListViewPager.OnServiceFinished finished) {
						Map<String, String> map = new HashMap<String, String>();
						// date may be null here when neither the arguments nor the saved state
						// supplied one.
						map.put("date", date);
						map.put("type", type);
						map.put("language", language);
						map.put("status", "0");
						if (other)
							map.put("other", "other");
						String cur = Config.getAppConfig(getActivity())
								.loadFilterMode();
						if (!"ALL".equals(cur)) {
							if ("BOY".equals(cur))
								map.put("gender", "0");
							else if ("GIRL".equals(cur))
								map.put("gender", "1");
						}
						map.put("noComment", "true");
						map.put("p", page + "");
						map.put("size", "21");
						new HttpUtil(getActivity()).ajax(
								RestApi.getUrl("getHotNotes?"), map,
								String.class,
								new SubAjaxCallback<String>(getActivity()) {
									@Override
									public void callback(String url,
											String object, AjaxStatus status) {
										super.callback(url, object, status);
										NoteResultList results = Jsoner
												.parseObjectAgency(object,
														NoteResultList.class);
										if (results == null)
											return;
										adapter.addItems(results.getResults());
										adapter.notifyDataSetChanged();
										finished.onFinished();
										mPullToRefreshAttacher
												.setRefreshComplete();
									}

									@Override
									public void onFailed(Result result) {
										super.onFailed(result);
										mPullToRefreshAttacher
												.setRefreshComplete();
									}
								});
					}
				});
	}

	/**
	 * Adds one flipper page for each gift record whose two users' nicknames differ. A null list
	 * adds nothing.
	 */
	private void showGifts(GiftuserResultList datas) {
		if (datas != null) {

			for (final Giftuser mGiftuser : datas.getResults()) {

				if (!mGiftuser.getUserByAid().getNickname()
						.equals(mGiftuser.getUserByBid().getNickname())) {
					View v = LayoutInflater.from(getActivity()).inflate(
							R.layout.view_giftflipper, null);
					// Span ranges come from indexOf on the formatted text, so each span covers the
					// first occurrence of a nickname. For example, if the text starts with the
					// nickname "Ann", senderA = 0 and senderB = 3. If that nickname appears
					// earlier inside the template or inside the other nickname, the span lands
					// there instead.
					String text = getString(R.string.gift_from_to, mGiftuser
							.getUserByAid().getNickname(), mGiftuser
							.getUserByBid().getNickname());
					SpannableString sp = new SpannableString(text);

					int senderA = text.indexOf(mGiftuser.getUserByAid()
							.getNickname());
					int senderB = senderA
							+ mGiftuser.getUserByAid().getNickname().length();

					int receA = text.indexOf(mGiftuser.getUserByBid()
							.getNickname());
					int receB = receA
							+ mGiftuser.getUserByBid().getNickname().length();

					// Tapping a nickname opens UserMySpace when that user is the logged-in user;
					// otherwise it opens UserOtherSpace with the user passed as "data".
					sp.setSpan(new ClickableSpan() {

						@Override
						public void onClick(View widget) {
							if (mGiftuser
									.getUserByAid()
									.getId()
									.equals(Config.getAppConfig(getActivity())
											.getUserId())) {
								startActivity(new Intent(getActivity(),
										UserMySpace.class));
							} else {
								Intent intent = new Intent(getActivity(),
										UserOtherSpace.class);
								intent.putExtra("data", mGiftuser.getUserByAid());
								startActivity(intent);
							}
						}

						@Override
						public void updateDrawState(TextPaint ds) {
							// Draws the nickname link underlined in a fixed, opaque colour.
							super.updateDrawState(ds);
							ds.setUnderlineText(true);
							ds.setARGB(255, 0, 71, 112);
						}

					}, senderA, senderB, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Same behaviour as the first span, for the getUserByBid user over
					// receA..receB.
					sp.setSpan(new ClickableSpan() {

						@Override
						public void onClick(View widget) {
							if (mGiftuser
									.getUserByBid()
									.getId()
									.equals(Config.getAppConfig(getActivity())
											.getUserId())) {
								startActivity(new Intent(getActivity(),
										UserMySpace.class));
							} else {
								Intent intent = new Intent(getActivity(),
										UserOtherSpace.class);
								intent.putExtra("data", mGiftuser.getUserByBid());
								startActivity(intent);
							}
						}

						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							ds.setUnderlineText(true);
							ds.setARGB(255, 0, 71, 112);
						}

					}, receA, receB, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					TextView content = (TextView) v.findViewById(R.id.content);
					content.setText(sp);
					// LinkMovementMethod is what routes taps on the text to the ClickableSpans;
					// without it the nicknames would not respond.
					content.setMovementMethod(LinkMovementMethod.getInstance());

					ImageView image = (ImageView) v.findViewById(R.id.image);
					TextView name = (TextView) v.findViewById(R.id.name);
					View giftPanel = v.findViewById(R.id.giftpanel);
					giftPanel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(getActivity(),
									GiftsRecordActivity.class));
						}
					});
					// getColor treats the gift's colour value as a colour resource id.
					name.setTextColor(getResources().getColor(
							mGiftuser.getGift().getColor()));
					TextView date = (TextView) v.findViewById(R.id.date);
					name.setText(mGiftuser.getGift().getName());
					date.setText(StringUtils.friendly_time(getActivity(),
							mGiftuser.getTime()));

					// Shows the default photo until the gift picture loads.
					NetImageTools.getInstance().setImage(image,
							R.drawable.qz_icon_default_photo,
							NetImageTools
									.getRealUrl(mGiftuser.getGift().getPicurl()));
					// Flipping is started after each page is added, so the flipper cycles through
					// every page added so far.
					mFlipper.addView(v);
					mFlipper.startFlipping();
				}

			}
		}
	}
}
