/*
 * Shows a paged list of photos that can switch between photos attached to posts and photos from
 * user profiles, chosen through the action bar's list navigation. onCreateView restores the
 * language and the other-countries flag, builds both adapters and installs the navigation spinner.
 * Picking a spinner entry sets item and calls update, and so does a pull-to-refresh registered in
 * onViewCreated. update puts the adapter for the current item on the list and empties it. It then
 * replaces the ListViewPager, whose getNext asks AppService for one page and appends the results.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import com.alibaba.fastjson.JSON;
import com.quariro.mooding.R;
import com.solnelix.android.Config;
import com.solnelix.android.adapter.PhotoInAdapter;
import com.solnelix.android.adapter.UserPhotoInAdapter;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserPhoto;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

public class FragmentPhotos extends GoogleAdFragment {

	private PhotoInAdapter adapter;
	private UserPhotoInAdapter userPhotoInAdapter;
	private ListView listView;
	private ListViewPager listPager;

	private PullToRefreshAttacher mPullToRefreshAttacher;

	private AppService service = AppService.getInstance(this.getActivity());
	private String language;

	// 0: photos of posts, 1: photos of users
	private int item = 0;

	//是否加载其他国家的心事
	private boolean other;

	/**
	 * Saves language and other so that onCreateView can restore them after recreation instead of
	 * reading the fragment arguments again.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
		outState.putString("lang", language);
		outState.putBoolean("other", other);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.activity_photos, container, false);

		// Saved state takes precedence over the arguments.
		if (savedInstanceState != null) {
			language = savedInstanceState.getString("lang");
			other = savedInstanceState.getBoolean("other");
		} else {
			language = this.getArguments().getString("lang");
			other = this.getArguments().getBoolean("other");
		}
		listView = (ListView) view.findViewById(R.id.list);
		// The header holds an ad panel. Its delete button hides only the adpanel child, so the
		// header view itself stays in the list.
		final View headView = LayoutInflater.from(getActivity()).inflate(R.layout.view_divide, null);
		listView.addHeaderView(headView);
		headView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				headView.findViewById(R.id.adpanel).setVisibility(View.GONE);
			}
		});
		
		adapter = new PhotoInAdapter(getActivity());
		userPhotoInAdapter = new UserPhotoInAdapter(getActivity());
		
		List<String> list = new ArrayList<String>();
		// The order of the labels matters: position 0 is always user photos and position 1 is
		// always post photos. Only zh and en have fixed text; any other language reads the string
		// resources.
		if ("zh".equals(Config.getAppConfig(getActivity()).loadLanguage())) {
			list.add("用户相册");
			list.add("心事配图");
		} else if ("en".equals(Config.getAppConfig(getActivity()).loadLanguage())) {
			list.add("Photo of users");
			list.add("Photo of articles");
		} else {
			list.add(getActivity().getResources().getString(R.string.album));
			list.add(getActivity().getResources().getString(R.string.post2));
		}

		BaseMain context = (BaseMain) getActivity();
		context.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		SpinnerAdapter sp = new ArrayAdapter<String>(context, R.layout.view_actionbar_list, list);
		context.getSupportActionBar().setListNavigationCallbacks(sp, new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int position, long id) {
				// Spinner positions map to item codes in reverse: position 0 (user photos) sets
				// item 1, and position 1 (post photos) sets item 0.
				switch (position) {
				case 0:
					item = 1;
					update();
					break;
				case 1:
					item = 0;
					update();
					break;
				}
				// Returning false reports the navigation event as not handled.
				return false;
			}
		});

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mPullToRefreshAttacher = ((BaseMain)getActivity()).getPullToRefreshAttacher();
		// A pull on the list reloads the current mode from page one through update.
		mPullToRefreshAttacher.addRefreshableView(listView,
                new uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener() {
            @Override
            public void onRefreshStarted(View view) {
                update();
            }
        });
		mPullToRefreshAttacher.setRefreshing(true);
	}

	/**
	 * Each call starts the current mode from scratch: it empties the adapter and builds a new
	 * pager. Any item value other than 0 or 1 does nothing.
	 */
	public void update() {
		if (item == 0) {
			listView.setAdapter(adapter);
			
			adapter.setSimpleListener(listView);
			
			adapter.clear();
			
			// The previous pager's footer must be removed, or the old loading footer would stay
			// attached to the list beside the new one.
			if (listPager != null) {
				listPager.removeFootView();
			}
			// ListViewPager calls getNext with a page number. The callback must call
			// finished.onFinished once that page is in the adapter, so the pager can load the next
			// one.
			listPager = new ListViewPager(getActivity(), listView, new ListViewPager.PagerService() {
				public void getNext(int page, final ListViewPager.OnServiceFinished finished) {
					service.getNotesHasPhoto(null, null, null, language, "0",null,other, page,getActivity(), new ServiceFinished<NoteResultList>(getActivity(), false) {
						@Override
						public void onSuccess(NoteResultList object) {
							super.onSuccess(object);
							
							adapter.addItems(object.getResults());

							adapter.notifyDataSetChanged();
							
							finished.onFinished();
						}
						// Ends the pull-to-refresh indicator whenever ServiceFinished reports
						// completion, not only in onSuccess.
						public void onFinished(){
							super.onFinished();
							mPullToRefreshAttacher.setRefreshComplete();
						};
					});
				}
			});
		} else if (item == 1) {
			listView.setAdapter(userPhotoInAdapter);
			
			userPhotoInAdapter.setSimpleListener(listView);
			
			userPhotoInAdapter.clear();
			
			if (listPager != null) {
				listPager.removeFootView();
			}
			listPager = new ListViewPager(getActivity(), listView, new ListViewPager.PagerService() {
				public void getNext(int page, final ListViewPager.OnServiceFinished finished) {
					service.getUsersHasPhoto(getActivity(),other, "login", null, null, language, null, null, "0",null, null, null, page, new ServiceFinished<UserResultList>(getActivity(), false) {
						@Override
						public void onSuccess(UserResultList object) {
							super.onSuccess(object);
							
							// each user's photo field holds a JSON array of photo URLs
							for (User user : object.getResults()) {
								// Users with a null or empty photo field add no rows. Each URL in
								// the array becomes its own UserPhoto row linked to the user, so a
								// user whose field holds three URLs adds three rows.
								if(user.getPhoto()!=null&&!user.getPhoto().equals("")){
									List<String> datas = JSON.parseArray(user.getPhoto(), String.class);
									
									for (String photo : datas) {
										UserPhoto userPhoto = new UserPhoto();
										userPhoto.setUrl(photo);
										userPhoto.setUser(user);
										userPhotoInAdapter.addItems(userPhoto);
									}

								}
							}
							
							userPhotoInAdapter.notifyDataSetChanged();
							finished.onFinished();
						}
						public void onFinished(){
							super.onFinished();
							mPullToRefreshAttacher.setRefreshComplete();
						};
					});
				}
			});
		}
	}
	
	public void getUserPhoto(){
	}

}
