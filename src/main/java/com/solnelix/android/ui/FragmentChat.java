/*
 * Runs a one-to-one random chat screen: it matches the user with a stranger, sends and shows
 * messages, and ends the session. On creation it asks the server whether a session is already
 * open, and it loads the waiting and online counts. Joining starts a background loop that posts to
 * a main-thread handler every 2 seconds, and each post asks the server for a match until isTalk
 * becomes true or matching is cancelled. Incoming messages and hang-up notices arrive through a
 * broadcast receiver, which is registered in onCreateView and unregistered in onDestroyView.
 * Messages are kept in the shared list SuijiData.data, which backs the adapter.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.quariro.mooding.R;
import com.solnelix.android.Config;
import com.solnelix.android.adapter.ChatAdapter;
import com.solnelix.android.entity.Chat;
import com.solnelix.android.entity.CustomIntent;
import com.solnelix.android.entity.Group;
import com.solnelix.android.entity.GroupResult;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.TalkCountResult;
import com.solnelix.android.entity.User;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.support.ExpressionPopWin;
import com.solnelix.android.utils.Jsoner;
import com.solnelix.android.utils.MyToast;
import com.solnelix.android.net.RestApi;

import java.util.Date;

public class FragmentChat extends GoogleAdFragment implements
		ExpressionPopWin.onSelectListener, View.OnClickListener {

	/**
	 * Static, so other classes can check whether this screen is showing; onResume sets it to true
	 * and onPause sets it to false.
	 */
	public static boolean isForeground = false;

	private View chatExpression;// 表情按钮
	private EditText etChatInput;
	private View btnSend;
	private ExpressionPopWin mExpressionWin;// 表情选择框
	private boolean isTalk;
	private ListView listView;
	public static final String SUIJI_CHAT_RECEIVED_ACTION = "com.solnelix.android.SUIJI_CHAT_RECEIVED_ACTION";
	private MessageReceiver mMessageReceiver;
	private Button btn;
	private View refresh;
	private TextView tvWait;
	private TextView tvChatting;

	private ChatAdapter adapter;
	private Group talkGroup;// 当前会话实体
	private AppService service = AppService.getInstance(getActivity());

	@Override
	public void onResume() {
		super.onResume();
		isForeground = true;
		// Refreshes the list and then scrolls to the last message, because messages may have been
		// added to SuijiData.data while the screen was paused.
		adapter.notifyDataSetChanged();
		if (listView.getCount() > 0) {
			listView.setSelection(listView.getCount() - 1);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isForeground = false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat, container, false);
		listView = (ListView) view.findViewById(R.id.list);
		refresh = view.findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshTalkCount();
			}
		});
		btn = (Button) view.findViewById(R.id.lianjie);
		etChatInput = (EditText) view.findViewById(R.id.chat_input);
		chatExpression = view.findViewById(R.id.chat_expression);
		btnSend = view.findViewById(R.id.chat_send);
		adapter = new ChatAdapter(getActivity(), SuijiData.data);
		adapter.setChatType("chat");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isTalk) {
					closeTalk();
				} else {

					joinTalk();
				}
			}
		});
		chatExpression.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		listView.setAdapter(adapter);
		registerMessageReceiver();
		// The connect button stays disabled until checkOnTalk answers, so a join or close cannot
		// start before the current session state is known.
		btn.setEnabled(false);
		service.checkOnTalk(Config.getAppConfig(getActivity()).getUserId(),
				new ServiceFinished<GroupResult>(getActivity(), true) {
					@Override
					public void onSuccess(GroupResult object) {
						super.onSuccess(object);
						if (getActivity() == null)
							return;
						// A non-null result means the server still holds an open session for this
						// user, so the session is restored and the button becomes "close";
						// otherwise any leftover messages from an old session are cleared.
						if (object.getResults() != null) {
							talkGroup = object.getResults();
							isTalk = true;

							btn.setText(getResources().getString(R.string.close));
							MyToast.makeText(getActivity(),
									R.string.kaishiliaotian, Toast.LENGTH_SHORT)
									.show();
						} else {
							adapter.clear();
							SuijiData.data.clear();
							adapter.notifyDataSetChanged();
						}
						btn.setEnabled(true);
						// Runs after the button has been enabled: a user with no openid gets the
						// button disabled again and labelled "not supported".
						if (Config.getAppConfig(getActivity()).getUser()
								.getOpenid() == null) {
							btn.setEnabled(false);
							btn.setText(R.string.notsupport);
						}
					}
				});
		tvWait = (TextView) view.findViewById(R.id.wait);
		tvChatting = (TextView) view.findViewById(R.id.chatting);
		refreshTalkCount();
		return view;
	}

	private void refreshTalkCount() {
		service.getTalkCount(new ServiceFinished<TalkCountResult>(getActivity(),
				true) {
			@Override
			public void onSuccess(TalkCountResult talk) {
				super.onSuccess(talk);
				if (getActivity() == null)
					return;
				// Any positive waiting count, for example 3, shows the "someone waiting" text, and
				// 0 shows the "no one waiting" text; the chatting text is the label with the
				// online count appended.
				if (talk.getResults().getWaitUser() > 0) {
					tvWait.setText(R.string.someone_wait);
				} else {
					tvWait.setText(R.string.someone_wait_no);
				}
				tvChatting.setText(getActivity().getResources().getString(
						R.string.is_talking)
						+ talk.getResults().getOnlineUser());
			}
		});
	}

	/**
	 * 接收随机聊天的消息以及对方断开会话的通知。
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both kinds of notice arrive as a serialized CustomIntent under the "data" extra, and
			// its own action string tells them apart.
			if (SUIJI_CHAT_RECEIVED_ACTION.equals(intent.getAction())) {
				CustomIntent data = (CustomIntent) intent.getExtras()
						.getSerializable("data");
				if (data.getAction().equals("ACTION_CHAT")) {
					Chat chat = new Chat();
					User user = new User();
					user.setId(data.getBundle().get("userId").toString());
					user.setNickname(data.getBundle().get("nickname")
							.toString());
					user.setHeadImg(data.getBundle().get("headImg").toString());
					// contentType falls back to "0" when the sender did not include it, which is
					// the same type that sendMessage uses for text.
					chat.setChatType("0");
					if (data.getBundle().get("contentType") != null) {
						chat.setContentType(data.getBundle().get("contentType")
								.toString());
					} else {
						chat.setContentType("0");
					}
					chat.setContent(data.getBundle().get("content").toString());
					// The sender goes in the user-one slot and the local user in the user-two
					// slot; sendMessage fills the slots the same way, so user one is always the
					// author of a message.
					chat.setUserByUserOneId(user);
					chat.setUserByUserTwoId(Config.getAppConfig(getActivity())
							.getUser());
					chat.setTime(new Date());
					SuijiData.data.add(chat);
					adapter.notifyDataSetChanged();
					listView.setSelection(listView.getCount() - 1);
				} else if (data.getAction().equals("ACTION_CHAT_CLOSE")) {
					String userId = data.getBundle().get("userId").toString();
					// A hang-up notice counts only when its userId matches either side of the
					// current group, so notices about other sessions are ignored.
					if (isTalk && talkGroup != null
							&& (talkGroup.getAid().equals(userId) || talkGroup
									.getBid().equals(userId))) {
						MyToast.makeText(getActivity(), R.string.duifangduankai,
								Toast.LENGTH_SHORT).show();
						afterCloseTalk();
					}
				}
			}
		}
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();

		IntentFilter filter = new IntentFilter();
		// On API 33 and later the receiver is registered as not exported; on older versions a
		// package-specific permission limits which senders can deliver to it.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(SUIJI_CHAT_RECEIVED_ACTION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(mMessageReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mMessageReceiver, filter,
					getActivity().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	private void sendMessage() {
		// With no matched group there is no one to send to, so only the "not matched" toast is
		// shown.
		if (talkGroup == null) {
			MyToast.makeText(getActivity(), getResources().getString(R.string.notmatch),
					Toast.LENGTH_SHORT).show();
		} else {
			final Chat chat = new Chat();
			chat.setChatType("0");
			chat.setContent(etChatInput.getText().toString());
			// Compares the local user with side A of the group to decide the slots, for example:
			// local id equals A's id, so user one is A and user two is B.
			if (Config.getAppConfig(getActivity()).getUserId()
					.equals(talkGroup.getAuser().getId())) {
				chat.setUserByUserOneId(talkGroup.getAuser());
				chat.setUserByUserTwoId(talkGroup.getBuser());
			} else {
				chat.setUserByUserOneId(talkGroup.getBuser());
				chat.setUserByUserTwoId(talkGroup.getAuser());
			}
			chat.setContentType("0");
			chat.setTime(new Date());
			// The message is shown at once with a "sending" status; the callback below changes the
			// same object to "delivered", and notifyDataSetChanged then redraws it.
			chat.setStatus("传送中...");
			SuijiData.data.add(chat);
			adapter.notifyDataSetChanged();
			etChatInput.setText("");
			listView.setSelection(listView.getCount() - 1);
			// The recipient is whichever side of the group is not the local user, worked out the
			// same way as the slots above.
			service.postChat(chat.getContent(), "0",
					Config.getAppConfig(getActivity()).loadLanguage(),
					Config.getAppConfig(getActivity()).getUserId(),
					talkGroup
							.getAuser()
							.getId()
							.equals(Config.getAppConfig(getActivity())
									.getUserId()) ? talkGroup.getBuser()
							.getId() : talkGroup.getAuser().getId(),
					new ServiceFinished(getActivity(), false) {
						@Override
						public void onSuccess(Object object) {
							super.onSuccess(object);
							chat.setStatus("送达");
							adapter.notifyDataSetChanged();
						}
					});

		}
	}

	private AlertDialog alert;
	/**
	 * True while the matching dialog is open; the polling thread keeps running only while this is
	 * set.
	 */
	private boolean joinTalking = false;

	/**
	 * Clears the previous conversation, opens the matching dialog, and then starts the polling
	 * thread; the handler is created here on the calling thread, so its server calls and UI
	 * updates run on that thread's looper.
	 */
	public void joinTalk() {
		SuijiData.data.clear();
		adapter.clear();
		adapter.notifyDataSetChanged();
		joinTalking = true;
		alert = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
				R.style.AlertDialogCustom)).setCancelable(true)
				.setMessage(R.string.pipei)
				.setNegativeButton(R.string.cancle, null).show();
		// Any dismissal of the dialog, whether by cancel, by back, or by the dismiss after a
		// match, stops polling and tells the server to remove this user from the matching queue.
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				joinTalking = false;
				closeJoinTalk();
			}
		});
		isTalk = false;
		myHandler = new MyHandler();
		myThread = new MyThread();
		rThread = new Thread(myThread);
		rThread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// If the fragment is destroyed while matching is still going on, the same cleanup as a
		// dialog dismissal is done, so the server does not keep the user queued.
		if (joinTalking) {
			joinTalking = false;
			closeJoinTalk();
		}
	}

	private Thread rThread;
	private MyThread myThread;
	private MyHandler myHandler;

	class MyThread implements Runnable {

		@Override
		public void run() {
			// The loop ends in one of two ways: a match sets isTalk, or a dismissal clears
			// joinTalking, which goes to the break. Each pass posts one empty message and then
			// sleeps 2 seconds, so there is about one join request every 2 seconds.
			while (!isTalk) {
				if (joinTalking) {
					myHandler.sendMessage(new Message());
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					System.out.println("断开连接");
					break;
				}
			}
		}
	}

	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d("MyHandler", "handleMessage......");
			super.handleMessage(msg);
			// Each poll is a separate join request; the first successful result stores the group,
			// ends the polling loop through isTalk, and closes the dialog.
			service.joinTalk(Config.getAppConfig(getActivity()).getUserId(),
					new ServiceFinished(getActivity(), false) {
						@Override
						public void onSuccess(Object object) {
							super.onSuccess(object);
							System.out.println("开始回话"
									+ object
									+ " "
									+ Config.getAppConfig(getActivity())
											.getUserId());
							GroupResult queueUser = (GroupResult) object;
							if (queueUser.isSuccess()) {
								talkGroup = queueUser.getResults();
								isTalk = true;
								alert.dismiss();
								btn.setText(getResources().getString(
										R.string.close));
								MyToast.makeText(getActivity(),
										R.string.kaishiliaotian,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	public void closeTalk() {
		// Asks the server to end the current session for this user, and local state is reset only
		// when the parsed Result reports success.
		new AQuery(getActivity())
				.ajax(RestApi.getUrl("closeTalk?uid=")
						+ Config.getAppConfig(getActivity()).getUserId(),
						String.class, new AjaxCallback<String>() {

							@Override
							public void callback(String url, String object,
									AjaxStatus status) {
								super.callback(url, object, status);
								System.out.println("关闭回话" + object + " " + url);
								Result talk = Jsoner.parseObjectAgency(object,
										Result.class);
								System.out.println("关闭回话" + talk.toString() + " "
										+ url);
								Log.i("talk", talk.toString());
								if (talk.isSuccess()) {
									MyToast.makeText(getActivity(),
											R.string.close, Toast.LENGTH_SHORT)
											.show();
									afterCloseTalk();

								}

							}
						});

	}

	/**
	 * Removes the user from the matching queue; unlike closeTalk it does not reset the session
	 * fields, because no session was started.
	 */
	public void closeJoinTalk() {
		new AQuery(getActivity()).ajax(
				RestApi.getUrl("closeJoinTalk?uid=")
						+ Config.getAppConfig(getActivity()).getUserId(),
				String.class, new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						super.callback(url, object, status);
						System.out.println("关闭回话" + object + " " + url);
						Result talk = Jsoner.parseObjectAgency(object,
								Result.class);
						System.out.println("关闭回话" + talk.toString() + " " + url);
						Log.i("talk", talk.toString());
						if (talk.isSuccess()) {
							MyToast.makeText(getActivity(), R.string.close,
									Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		Log.i("asdf", "asdf");
		// Paired with registerMessageReceiver in onCreateView, so each created view registers the
		// receiver once and unregisters it once.
		getActivity().unregisterReceiver(mMessageReceiver);
	}

	private void openEmotion() {

		// The popup is created on first use and reused after that; each tap toggles it between
		// shown and hidden.
		if (null != mExpressionWin) {
			// 正在显示的对话框，点一下就关掉该对话框
			if (mExpressionWin.isShowing()) {
				mExpressionWin.dismiss();
			} else {
				if (!mExpressionWin.isShowing()) {
					mExpressionWin.showAsDropDown(etChatInput, 0, 0);
				}
			}
		} else {
			mExpressionWin = new ExpressionPopWin(getActivity());
			mExpressionWin.setSelectListener(this);
			mExpressionWin.showAsDropDown(etChatInput, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_expression:
			openEmotion();
			break;

		case R.id.chat_send:
			sendMessage();
			break;

		default:
			break;
		}

	}

	@Override
	public void onSelect(int resId, String expressionName) {
		// 删除表情
		if (resId == 0) {
			int selection = etChatInput.getSelectionStart();
			if (selection == 0) {
				selection = etChatInput.getText().length();
			}
			if (selection > 0) {
				etChatInput.getText().delete(selection - 1, selection);
			}
			return;
		}

		// 添加表情
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
		ImageSpan span = new ImageSpan(getActivity(), bitmap);
		SpannableString spannableString = new SpannableString(expressionName);
		spannableString.setSpan(span, 0, expressionName.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		etChatInput.append(spannableString);
	}

	/**
	 * Resets the button to "connect" and clears the session, so a later sendMessage reports "not
	 * matched" until a new match is made.
	 */
	private void afterCloseTalk() {
		btn.setText(getResources().getString(R.string.lianjie));
		isTalk = false;
		talkGroup = null;
	}
}
