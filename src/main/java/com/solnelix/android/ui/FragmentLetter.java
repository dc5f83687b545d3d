/*
 * Shows the users one exchanges letters with, paged through ListViewPager. It keeps a process-wide
 * map of unread counts by sender that callers feed through addUnread, clear through deleteUnread
 * and read through the getUnreadCount methods. Opening the page replaces that map with the
 * server's current unread list. onResume, and a broadcast receiver live only between onResume and
 * onPause, redraw the list so that new counts show, and tapping a row opens Letter with the
 * adapter's item as the "data" extra.
 */
package com.solnelix.android.ui;

import java.util.LinkedHashMap;
import java.util.Map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quariro.mooding.R;
import com.solnelix.android.Config;
import com.solnelix.android.adapter.ChatUserAdapter;
import com.solnelix.android.entity.MessageUnread;
import com.solnelix.android.entity.MessageUnreadResultList;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.ListViewPager;

/**
 * The letters page: the users one writes with, each with the count of unread letters from them.
 */
public class FragmentLetter extends BaseFragment {
	/** Unread letters by sender id. */
	public static Map<String, MessageUnread> messageUnreads = new LinkedHashMap<String, MessageUnread>();

	private ChatUserAdapter adapter;
	/**
	 * Uses adapter, which onCreateView sets before onResume registers this receiver.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Adds to an existing entry in place instead of replacing it: 3 unread from a sender plus an
	 * incoming 2 leaves 5. A new sender's object is stored as passed.
	 */
	public static synchronized void addUnread(MessageUnread unread) {
		MessageUnread old = messageUnreads.get(unread.getId());
		if (old != null)
			old.setCount(old.getCount() + unread.getCount());
		else
			messageUnreads.put(unread.getId(), unread);
	}

	public static synchronized void deleteUnread(String userId) {
		messageUnreads.remove(userId);
	}

	/**
	 * Sums every sender's count: with a at 3 and b at 2 it returns 5, and it returns 0 when the
	 * map is empty.
	 */
	public static synchronized long getUnreadCount() {
		long count = 0;
		for (MessageUnread unread : messageUnreads.values())
			count += unread.getCount();
		return count;
	}

	/**
	 * A sender with no entry counts as 0.
	 */
	public static synchronized long getUnreadCount(String userId) {
		MessageUnread unread = messageUnreads.get(userId);
		return unread == null ? 0 : unread.getCount();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fans_follow, container, false);
		ListView listView = (ListView) view.findViewById(R.id.list);
		adapter = new ChatUserAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), Letter.class);
				intent.putExtra("data", adapter.getItem(position));
				startActivity(intent);
			}
		});
		final String userId = Config.getAppConfig(getActivity()).getUserId();
		final AppService service = AppService.getInstance(getActivity());
		service.getChatMembersOfNotRead(userId, new ServiceFinished<MessageUnreadResultList>() {
			@Override
			public void onSuccess(MessageUnreadResultList result) {
				super.onSuccess(result);
				// Locks the same class monitor as the static synchronized methods, so no addUnread
				// can run between the clear and the refill.
				synchronized (FragmentLetter.class) {
					messageUnreads.clear();
					for (MessageUnread unread : result.getResults())
						messageUnreads.put(unread.getId(), unread);
				}
				adapter.notifyDataSetChanged();
			}
		});
		new ListViewPager(getActivity(), listView, new ListViewPager.PagerService() {
			@Override
			public void getNext(int page, final ListViewPager.OnServiceFinished finished) {
				// "1" is the same chatType that getChatMembersOfNotRead sends.
				service.getChatMember(userId, "1", page, new ServiceFinished<UserResultList>() {
					@Override
					public void onSuccess(UserResultList result) {
						super.onSuccess(result);
						adapter.addList(result);
						adapter.notifyDataSetChanged();
						finished.onFinished();
					}
				});
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Counts may have changed while the page was paused and no receiver was registered, so the
		// rows are redrawn on return.
		adapter.notifyDataSetChanged();
		// RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching this receiver.
		getActivity().registerReceiver(receiver, new IntentFilter("com.solnelix.android.MESSAGE_UNREAD_ACTION"),
				Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void onPause() {
		// Pairs each registration made in onResume, so the receiver is registered only while the
		// page is in front.
		getActivity().unregisterReceiver(receiver);
		super.onPause();
	}
}
