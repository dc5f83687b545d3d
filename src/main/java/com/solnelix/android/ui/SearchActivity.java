/*
 * Search screen with two action-bar tabs, users and posts, sharing one ListView and one
 * pull-to-refresh. Submitting a query, switching tabs or pulling to refresh all call requestDate,
 * which reads the shared tabItem and word. Each call clears the matching adapter and replaces the
 * ListViewPager, whose getNext callback loads pages from service into that adapter.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.quariro.mooding.R;
import com.solnelix.android.Config;
import com.solnelix.android.adapter.NoteAdapter;
import com.solnelix.android.adapter.UserAdapter;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class SearchActivity extends BaseGoogleAd {
	private NoteAdapter noteAdapter;
	private UserAdapter userAdapter;
	private ListViewPager pager;
	/** Counts the calls of requestDate, so that a page of an earlier one is known when it comes. */
	private int searches;
	private ListView listView;
	private SearchView searchView;
	/**
	 * Last submitted query; it stays null until the first submit, so tab changes and refreshes
	 * before that search with a null key.
	 */
	private String word;
	/**
	 * 0 selects the user search, 1 the post search; any other value makes requestDate do nothing.
	 */
	private int tabItem;
	private static final String STATUS_DENGDAI = "1";
	private static final String STATUS_BUTONGGUO = "2";
	private static final String STATUS_TONGGUO = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		getSupportActionBar().setTitle(R.string.search);
		listView = (ListView) findViewById(R.id.list);
		noteAdapter = new NoteAdapter(this);
		userAdapter = new UserAdapter(this);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ActionBar actionbar = getSupportActionBar();
		ActionBar.Tab yonghu = actionbar.newTab().setText(
				getResources().getString(R.string.user));
		yonghu.setTabListener(new ActionBar.TabListener() {

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}

			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				// Each tab sets tabItem before calling requestDate, because requestDate picks the
				// adapter and service only from this field.
				tabItem = 0;
				requestDate(word);
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		});
		getSupportActionBar().addTab(yonghu);
		ActionBar.Tab fenxiang = actionbar.newTab().setText(
				getResources().getString(R.string.post2));
		fenxiang.setTabListener(new ActionBar.TabListener() {

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}

			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				tabItem = 1;
				requestDate(word);
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		});
		getSupportActionBar().addTab(fenxiang);
		// A pull rebuilds the paging for the current tab with the stored query rather than adding
		// to the current list.
		mPullToRefreshAttacher.addRefreshableView(listView,
				new PullToRefreshAttacher.OnRefreshListener() {

					@Override
					public void onRefreshStarted(View view) {
						requestDate(word);

					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem search = menu.add(0,
				0, 0, R.string.search);
		search.setIcon(R.drawable.ic_action_search);
		MenuItemCompat.setActionView(search, R.layout.view_searchview);
		MenuItemCompat.setShowAsAction(search,
				MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		searchView = (SearchView) MenuItemCompat
				.getActionView(search).findViewById(R.id.search_view);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// The query is stored so that later tab switches and refreshes repeat it.
				word = query;
				requestDate(query);
				// Returning false leaves the default SearchView handling of the submit in place.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The old pager's footer is removed before a new pager is made, so the shared ListView does
	 * not keep footers from earlier searches.
	 */
	public void requestDate(String key) {
		searches++;
		if (tabItem == 0) {
			userAdapter.clear();
			if (pager != null) {
				pager.removeFootView();
			}
			pager = new ListViewPager(this, listView, new ListViewPager.PagerService() {

				@Override
				public void getNext(int page, final ListViewPager.OnServiceFinished finished) {
					Config.getAppConfig(SearchActivity.this).getUser()
							.getGender();
					String gender = null;
					String cur = null;
					
					// The saved filter mode becomes the gender argument: "BOY" gives "0", "GIRL"
					// gives "1", and "ALL" or any other value gives null, so the gender argument
					// is left empty.
					cur = Config
							.getAppConfig(SearchActivity.this)
							.loadFilterMode();
					if (!"ALL".equals(cur)) {
						if ("BOY".equals(cur)) {
							gender = "0";
						} else if ("GIRL".equals(cur)) {
							gender = "1";
						}
					}
					service.getUsers(gender, null,
							null, null, null, null, null, null, key, page,
							new ServiceFinished(SearchActivity.this, false) {

								private int search = searches;

								@Override
								public void onSuccess(Object object) {
									super.onSuccess(object);
									// New pages are added to the adapter's list; only requestDate
									// clears it, and a page of an earlier search is dropped.
									if (search != searches) return;
									userAdapter.addList((UserResultList) object);
									userAdapter.notifyDataSetChanged();
									// Tells the pager that this page has loaded.
									finished.onFinished();
								}

								@Override
								public void onFinished() {
									super.onFinished();
									// Ends the pull-to-refresh indicator once the request is
									// finished, including when a search was not started by a pull.
									mPullToRefreshAttacher.setRefreshComplete();
								}

							});
				}
			});
			userAdapter.setSimpleOnItemClickListener(listView);
			listView.setAdapter(userAdapter);
		} else if (tabItem == 1) {
			noteAdapter.clear();
			if (pager != null) {
				pager.removeFootView();
			}
			pager = new ListViewPager(this, listView, new ListViewPager.PagerService() {

				@Override
				public void getNext(int page, final ListViewPager.OnServiceFinished finished) {
					// Post search passes the STATUS_TONGGUO value with the key and page; the other
					// filters are null.
					service.getNotes(null, null, null,
							null, STATUS_TONGGUO, key, false, page,
							SearchActivity.this,
							new ServiceFinished<NoteResultList>() {

								private int search = searches;

								@Override
								public void onSuccess(
										NoteResultList object) {
									super.onSuccess(object);
									if (search != searches) return;
									noteAdapter.addItems(object.getResults());
									noteAdapter.notifyDataSetChanged();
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
			listView.setAdapter(noteAdapter);
			noteAdapter.setSimpleListener(listView);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When the activity comes back into view and NoteAdapter's static postComment collection
		// has entries, the post list is redrawn.
		if (NoteAdapter.postComment.size() > 0) {
			noteAdapter.notifyDataSetChanged();
		}
	}
}
