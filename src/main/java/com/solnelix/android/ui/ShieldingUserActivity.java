/*
 * Lists the users whom the current user has blocked, loading them page by page and letting a long
 * press unblock one. onCreate sets up the list, the adapter and the long-press dialog, reads the
 * user id from config and calls requestDate. requestDate clears the adapter, replaces any existing
 * pager and attaches the adapter. The pager asks for each page through the inherited service's
 * getShieldings, and each result is appended to the adapter before the pager is told the page has
 * finished. A confirmed unblock calls deleteShielding and, on success, removes that user from the
 * adapter.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quariro.mooding.R;
import com.solnelix.android.Config;
import com.solnelix.android.adapter.UserAdapter;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;

public class ShieldingUserActivity extends BaseGoogleAd {
	
	private ListView listView;
	
	private UserAdapter adapter;
	
	/**
	 * Replaced on each requestDate call; the old one's footer is removed first.
	 */
	private ListViewPager pager;
	
	/**
	 * Read once in onCreate, before requestDate, which needs it for every page request.
	 */
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_fans_follow);
		listView=(ListView) findViewById(R.id.list);
		adapter=new UserAdapter(ShieldingUserActivity.this);
		adapter.setSimpleOnItemClickListener(listView);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				final User user=(User) parent.getItemAtPosition(position);
				new AlertDialog.Builder(new ContextThemeWrapper(ShieldingUserActivity.this, R.style.AlertDialogCustom))
					.setMessage(R.string.unblock)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							// The user is removed only inside onSuccess, so a failed request
							// leaves the row in the list.
							service.deleteShielding(Config.getAppConfig(ShieldingUserActivity.this).getUserId(), user.getId(), new ServiceFinished<Result>(ShieldingUserActivity.this,true){
								@Override
								public void onSuccess(Result object) {
									super.onSuccess(object);
									adapter.remove(user);
									adapter.notifyDataSetChanged();
								}
							});
						}
					})
					.setNegativeButton(R.string.cancle, null)
					.show();
				return false;
			}
		});
		getSupportActionBar().setTitle(R.string.blocked_users);
		userId=Config.getAppConfig(ShieldingUserActivity.this).getUserId();
		requestDate();
	}
	
	public void requestDate(){
		// Clearing the adapter and removing the old footer first keeps a repeat call from
		// duplicating rows or leaving a stale footer.
		adapter.clear();
		if(pager!=null){
			pager.removeFootView();
		}
		pager=new ListViewPager(ShieldingUserActivity.this, listView, new ListViewPager.PagerService() {
			@Override
			public void getNext(int currentPage, final ListViewPager.OnServiceFinished finished) {
				service.getShieldings(userId, null,currentPage,new ServiceFinished<UserResultList>(){
					@Override
					public void onSuccess(UserResultList object) {
						super.onSuccess(object);
						adapter.addList(object);
						adapter.notifyDataSetChanged();
						// Signals the pager only after the page's rows are added and the list is
						// notified.
						finished.onFinished();
					}
				});
			}
		});
		listView.setAdapter(adapter);
	}
}
