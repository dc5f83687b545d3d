/*
 * Runs a one-to-one chat screen between the logged-in user and a partner `User` restored from
 * saved state or the "data" intent extra. Chat history is loaded page by page through
 * `ListViewPager` and prepended into `ChatAdapter`. Outgoing content is sent through
 * `sendMessage`, either as text or location directly, or after an upload in `sendFile` for camera,
 * gallery, file, voice and video results. Incoming messages arrive as `MESSAGE_RECEIVED_ACTION`
 * broadcasts to a receiver registered in `onCreate` and unregistered in `onDestroy`. The static
 * `isForeground` and `userId` fields expose which conversation is open, and `onPause` marks it
 * read.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.quariro.mooding.R;
import com.epoching.zf.voice.SoundRecord;
import com.solnelix.android.APIs;
import com.solnelix.android.AppContext;
import com.solnelix.android.Config;
import com.solnelix.android.adapter.ChatAdapter;
import com.solnelix.android.entity.Chat;
import com.solnelix.android.entity.ChatResultList;
import com.solnelix.android.entity.CustomIntent;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.User;
import com.solnelix.android.qiniu.Qiniu;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.support.ExpressionPopWin;
import com.solnelix.android.utils.HttpUtil;
import com.solnelix.android.utils.ListViewPager;
import com.solnelix.android.utils.TextViewTool;
import com.solnelix.android.net.RestApi;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.utils.QiniuException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

public class Letter extends BaseGoogleAd implements ExpressionPopWin.onSelectListener,
		View.OnClickListener, SoundRecord.RecorderListener {
	/**
	 * 界面用户初始信息
	 */
	public User user;
	/**
	 * Request codes passed to `startActivityForResult` and matched again in `onActivityResult` to
	 * tell which picker or capture returned.
	 */
	protected static final int REQUEST_CODE_CAP = 0;
	protected static final int REQUEST_CODE_FINISHED = 1;
	protected static final int REQUEST_CODE_IMAGE = 2;
	protected static final int REQUEST_CODE_FILE = 3;
	protected static final int REQUEST_CODE_LOCATION = 4;
	protected static final int REQUEST_CODE_VOICE = 5;
	protected static final int REQUEST_CODE_VIDEO = 6;
	private ExpressionPopWin mExpressionWin;
	private EditText etInput;
	private SoundRecord mRecordWin;
	private View captrue, image, voice, video, face, location, file,
			send, add;

	/**
	 * Stores the partner under the same "data" key that `onCreate` reads, so a recreated screen
	 * reopens the same conversation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("data", user);
	}

	/**
	 * Precondition: a `User` must be present in the saved bundle or the intent extra "data", since
	 * `user.getId()` and `getNickname()` are called right away.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_chat);
		// Saved state wins over the intent, so a restored activity keeps the partner it had even
		// if the launching intent differs.
		if (savedInstanceState != null) {
			user = (User) savedInstanceState.getSerializable("data");
		} else {
			user = (User) getIntent().getSerializableExtra("data");
		}
		chromeView = (WebView) findViewById(R.id.webview);
		chromeView.getSettings().setJavaScriptEnabled(true);

		chromeView.loadUrl("http://www.bing.com/translator/");
		// Publishes the open partner's id in a static field; `onResume` sets it again after the
		// screen returns.
		userId = user.getId();
		// The translator panel starts hidden and is toggled by options menu item 1.
		fanyi = findViewById(R.id.fanyi);
		fanyi.setVisibility(View.GONE);

		getSupportActionBar().setTitle(user.getNickname());

		filePanle = findViewById(R.id.file_panle);
		mListView = (ListView) findViewById(R.id.list);
		face = findViewById(R.id.chat_expression);
		face.setOnClickListener(this);
		etInput = (EditText) findViewById(R.id.chat_input);

		filePanle.setVisibility(View.GONE);
		send = findViewById(R.id.chat_send);
		add = findViewById(R.id.chat_add);
		captrue = findViewById(R.id.chat_captrue);
		file = findViewById(R.id.chat_file);
		image = findViewById(R.id.chat_image);
		location = findViewById(R.id.chat_location);
		video = findViewById(R.id.chat_video);
		voice = findViewById(R.id.chat_voice);

		send.setOnClickListener(this);
		add.setOnClickListener(this);
		file.setOnClickListener(this);
		image.setOnClickListener(this);
		location.setOnClickListener(this);
		video.setOnClickListener(this);
		voice.setOnClickListener(this);
		captrue.setOnClickListener(this);

		final String myId = Config.getAppConfig(this).getUserId();
		// The pager asks for page numbers through `getNext`, and each page of chat type "1"
		// between `myId` and the partner is inserted at the top with `addFirst`.
		new ListViewPager(this, mListView, true,
				new ListViewPager.PagerService() {
					@Override
					public void getNext(int page,
							final ListViewPager.OnServiceFinished finished) {
						service.getChats(myId, user.getId(), "1", null, page,
								new ServiceFinished<ChatResultList>() {
									public void onSuccess(
											final ChatResultList object) {
										super.onSuccess(object);
										adapter.addFirst(object.getResults());
										// Selecting the index equal to the number of inserted rows
										// keeps the previous first row in view; for example, 20
										// prepended rows select position 20, the row that was at
										// 0. `onFinished` then tells the pager the page is done.
										mListView.setSelection(object
												.getResults().size());
										finished.onFinished();
									};
								});
					}
				});
		adapter = new ChatAdapter(this);
		mListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> adapter,
							View v, int pos, long id) {
						// Menu labels come from the first entries of two string arrays plus
						// cancel; `which` 0 copies, 1 deletes, and 2 falls to default and does
						// nothing.
						final String[] op = new String[] {
								getResources().getStringArray(R.array.text_op)[0],
								getResources().getStringArray(R.array.topic_opare)[0],
								getResources().getString(R.string.cancle) };
						final Chat chat = (Chat) adapter
								.getItemAtPosition(pos);
						new AlertDialog.Builder(new ContextThemeWrapper(
								Letter.this, R.style.AlertDialogCustom))
								.setTitle(R.string.opare)
								.setItems(
										op,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												switch (which) {
												case 0:
													TextViewTool.copy(
															chat.getContent(),
															Letter.this);
													break;
												case 1:
													// The row is removed from the adapter only inside
													// `onSuccess`, so a failed server delete leaves the
													// list unchanged.
													service.deleteChat(chat.getId(), Config.getAppConfig(Letter.this).getUserId(),
															new ServiceFinished<Result>(Letter.this, true) {
														public void onSuccess(Result object) {
															super.onSuccess(object);
															Letter.this.adapter.removeItem(chat);
														};
													});
												default:
													break;
												}
											}
										}).show();
						// Returning false leaves the long press unconsumed by this listener.
						return false;
					}
				});
		adapter.setSimpleListener(mListView);
		mListView.setAdapter(adapter);
		// Paired with `unregisterReceiver` in `onDestroy`.
		registerMessageReceiver();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_expression:
			openEmotion(v);
			break;
		case R.id.chat_captrue:
			// The camera writes to the path from `APIs.cameraFile`; `onActivityResult` reads that
			// same path back for `REQUEST_CODE_CAP` instead of using the result intent.
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, APIs.cameraFile(Letter.this));
			startActivityForResult(cameraIntent, REQUEST_CODE_CAP);
			break;
		case R.id.chat_image:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_CODE_IMAGE);
			break;
		case R.id.chat_voice:
			addVoice();
			break;
		case R.id.chat_video:
			Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.5);
			i.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 2000);
			i.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15000);
			startActivityForResult(i, REQUEST_CODE_VIDEO);
			break;
		case R.id.chat_location:
			User myUser = Config.getAppConfig(this).getUser();
			// Location is sent as "lat,lang" text with content type "5", e.g. "31.2,121.5", taken
			// from the stored user without any upload.
			sendMessage(myUser.getLat() + "," + myUser.getLang(), "5");
			break;
		case R.id.chat_file:
			Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
			intent1.setType("*/*");
			startActivityForResult(intent1, REQUEST_CODE_FILE);
			break;
		case R.id.chat_add:
			if (filePanle.getVisibility() == View.GONE)
				filePanle.setVisibility(View.VISIBLE);
			else
				filePanle.setVisibility(View.GONE);
			break;
		case R.id.chat_send:
			// Only an exactly empty string is rejected; input of a single space is not equal to ""
			// and is sent.
			if (etInput.getText().toString().equals("")) {
				etInput.setError(getResources().getString(R.string.notnull));
				return;
			}
			sendMessage(etInput.getText().toString(), "0");
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the outgoing `Chat` and appends it locally with an in-transit status before the
	 * network call, so it shows at once. The `onSuccess` handler only calls `super`, so that
	 * status text is not changed here.
	 */
	public void sendMessage(String content, String contentType) {
		Chat chat = new Chat();
		chat.setChatType("1");
		chat.setContent(content);
		chat.setContentType(contentType);
		chat.setLanguage(Config.getAppConfig(this).loadLanguage());
		chat.setUserByUserOneId(Config.getAppConfig(this).getUser());
		chat.setUserByUserTwoId(user);
		chat.setTime(new Date());
		chat.setStatus("传送中...");
		adapter.addLast(chat);
		mListView.setSelection(mListView.getCount() - 1);
		// Only text (type "0") clears the input, so sending an upload or location leaves a typed
		// draft in place.
		if ("0".equals(contentType))
			etInput.setText(null);
		service.postChatV3(chat.getContent(), contentType, chat.getChatType(),
				chat.getLanguage(), chat.getUserByUserOneId().getId(), chat
						.getUserByUserTwoId().getId(),
				new ServiceFinished<Result>(this, false) {
					@Override
					public void onSuccess(Result object) {
						super.onSuccess(object);

					}
				});
	}

	/**
	 * Uploads a local path or URI string, then sends the resulting file URL as a chat message of
	 * the given content type. The progress dialog is dismissed on both success and failure; on
	 * failure nothing is sent.
	 */
	public void sendFile(final String file, final String contentType) {
		final AlertDialog alert = ProgressDialog.show(this, "", "", true, true);
		alert.setContentView(R.layout.view_page_loading_layout);
		alert.show();
		// Strings that already have a scheme, such as content URIs from pickers, are parsed as is;
		// bare paths like the cache files written below have none and become file URIs.
		Uri uri = Uri.parse(file).getScheme() != null ? Uri.parse(file) : Uri.fromFile(new File(file));
		Qiniu.doUpload(this, uri, new JSONObjectRet() {
			@Override
			public void onFailure(QiniuException ex) {
				alert.dismiss();
			}

			@Override
			public void onSuccess(JSONObject resp) {
				// The URL is the "files.host" system property, or the fallback, followed by the
				// response's "hash"; host "H/" with hash "abc" gives "H/abc". A missing hash
				// leaves just the host.
				String hash = System.getProperty("files.host", "http://files.example/")
						+ resp.optString("hash", "");
				sendMessage(hash, contentType);
				alert.dismiss();
			};
		});
	}

	/**
	 * 消息接收器
	 */
	private MessageReceiver mMessageReceiver;

	/**
	 * Set true in `onResume` and false in `onPause`, so it reflects whether this screen is
	 * currently resumed.
	 */
	public static boolean isForeground = false;

	/**
	 * 广播接受者
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				CustomIntent data = (CustomIntent) intent.getExtras()
						.getSerializable("data");
				// Here `user` is still the activity's partner field; broadcasts from any other
				// sender are dropped.
				if (!user.getId().equals(data.getBundle().get("userId").toString()))
					return;
				Chat chat = new Chat();
				// This local `User` shadows the field from here on and holds the sender described
				// by the broadcast bundle.
				User user = new User();
				user.setId(data.getBundle().get("userId").toString());
				user.setNickname(data.getBundle().get("nickname").toString());
				user.setHeadImg(data.getBundle().get("headImg").toString());
				chat.setChatType("1");
				chat.setContent(data.getBundle().get("content").toString());
				chat.setUserByUserOneId(user);
				// A broadcast without `contentType` is shown as plain text, type "0".
				if (data.getBundle().get("contentType") != null) {
					chat.setContentType(data.getBundle().get("contentType")
							.toString());
				} else {
					chat.setContentType("0");
				}
				// The receiving side is the logged-in user, the mirror of `sendMessage`, where
				// that user is `userOne`.
				chat.setUserByUserTwoId(Config.getAppConfig(Letter.this)
						.getUser());
				chat.setTime(new Date());
				adapter.addLast(chat);
				mListView.setSelection(mListView.getCount() - 1);
			}
		}
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// From API 33 the receiver is registered as not exported; below that, senders must hold
		// the package's dynamic-receiver permission.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(mMessageReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
	}

	/**
	 * 消息未读首页
	 */
	public static final String MESSAGE_UNREAD_ACTION = "com.solnelix.android.MESSAGE_UNREAD_ACTION";

	/**
	 * 消息内容
	 */
	public static final String KEY_MESSAGE = "message";
	/**
	 * 额外键值
	 */
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_TITLE = "title";

	public static final String MESSAGE_RECEIVED_ACTION = "com.solnelix.android.MESSAGE_RECEIVED_ACTION";

	@Override
	protected void onDestroy() {
		// Unregisters before `super.onDestroy`, undoing the registration made in `onCreate`.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	public static String userId = "";

	@Override
	protected void onResume() {
		isForeground = true;
		userId = user.getId();
		super.onResume();

	}

	@Override
	protected void onPause() {
		// Fires a setIsRead request with `twoId` as the logged-in user and `oneId` as the partner,
		// ignoring the response, then clears the partner's unread entry in `FragmentLetter`.
		new HttpUtil(this).ajax(RestApi.getUrl("setIsRead?twoId=")
				+ Config.getAppConfig(this).getUserId() + "&oneId="
				+ user.getId(), String.class, null);
		isForeground = false;
		FragmentLetter.deleteUnread(user.getId());
		super.onPause();
	}

	/**
	 * Creates the emoji popup on first use; later calls toggle it below the input field.
	 */
	private void openEmotion(View v) {
		if (mExpressionWin != null) {
			if (mExpressionWin.isShowing()) {
				mExpressionWin.dismiss();
			} else {
				if (!mExpressionWin.isShowing()) {
					mExpressionWin.showAsDropDown(etInput, 0, 0);
				}
			}
		} else {
			mExpressionWin = new ExpressionPopWin(this);
			mExpressionWin.showAsDropDown(etInput, 0, 0);
		}
	}

	@Override
	public void onSelect(int id, String str) {
		// Id 0 works as backspace. It deletes the character before the cursor, or the last
		// character when the cursor is at 0; for "ab" with the cursor at 0, start becomes 2 and
		// "b" is removed. Empty text leaves start at 0, and nothing is deleted.
		if (id == 0) {
			int start = etInput.getSelectionStart();
			if (start == 0)
				start = etInput.getText().length();
			if (start > 0)
				etInput.getText().delete(start - 1, start);
			return;
		}
		System.out.println("str:" + str);
		// Any other id is a drawable resource: the text `str` is appended but drawn as that image
		// through an `ImageSpan` covering all of it.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), id);
		ImageSpan imageSpan = new ImageSpan(this, bm);
		SpannableString spannableString = new SpannableString(str);
		spannableString.setSpan(imageSpan, 0, str.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		etInput.append(spannableString);
	}

	private ListView mListView;
	private ChatAdapter adapter;
	private View filePanle;
	private String filePath;
	private View fanyi;
	private WebView chromeView;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item 0 opens the partner's profile and item 1 toggles the translator panel; both are
		// always shown in the action bar with text.
		MenuItem menuItem = menu.add(Menu.NONE, 0, Menu.NONE, R.string.user);
		MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		menuItem = menu.add(Menu.NONE, 1, 1, R.string.translator);
		MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			Intent intent = new Intent(Letter.this, UserOtherSpace.class);
			intent.putExtra("data", user);
			startActivity(intent);
		} else if (item.getItemId() == 1) {
			if (fanyi.getVisibility() == View.GONE) {
				fanyi.setVisibility(View.VISIBLE);
			} else {
				fanyi.setVisibility(View.GONE);
			}
		} else if (item.getItemId() == android.R.id.home) {
			// When `AppContext.afterCheck()` holds and `MainDrawer` is not running, `MainDrawer`
			// is started in a new task before this screen finishes; `onBackPressed` follows the
			// same rules.
			if (AppContext.afterCheck()) {
				if (MainDrawer.running) {
					finish();
				} else {
					Intent intent = new Intent(this, MainDrawer.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}
			} else {
				finish();
			}
		}
		return true;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed pickers return without any action.
		if (resultCode == RESULT_OK) {
			String name = "test.jpeg";
			File picFile;
			File picFileDir;
			switch (requestCode) {

			case REQUEST_CODE_CAP:
			case REQUEST_CODE_IMAGE:
				name = "test.jpeg";
				picFileDir = new File(getCacheDir().toString() + File.separator
						+ "pictemp");
				if (!picFileDir.exists()) {
					picFileDir.mkdir();// 创建临时文件夹
				}
				picFile = new File(picFileDir, name);
				if (!picFile.exists()) {
					try {
						picFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Camera and gallery results are both passed to `APIs.caiJian` at 250 by 250; the
				// camera source is its output file, and the gallery source is the returned URI.
				// These branches send nothing themselves.
				APIs.caiJian(this, requestCode == REQUEST_CODE_CAP ? APIs.cameraFile(this) : data.getData(), 250, 250, 1);
				break;
			case REQUEST_CODE_FILE:
				// File and voice picks pass the returned URI string on unchanged, so `sendFile`
				// keeps its scheme.
				sendFile(data.getData().toString(), "4");
				break;
			case REQUEST_CODE_VOICE:
				sendFile(data.getData().toString(), "2");
				break;
			case REQUEST_CODE_VIDEO:
				// Copies the captured video from the content resolver into cache
				// "pictemp/test.3gp" in 1024-byte chunks, then uploads that path as type "3". Each
				// video reuses the same file name, and any `IOException` shows a toast and sends
				// nothing.
				FileInputStream fis;
				try {
					fis = getContentResolver()
							.openAssetFileDescriptor(data.getData(), "r")
							.createInputStream();
					name = "test.3gp";

					picFileDir = new File(getCacheDir().toString()
							+ File.separator + "pictemp");
					if (!picFileDir.exists()) {
						picFileDir.mkdir();// 创建临时文件夹
					}
					picFile = new File(picFileDir, name);
					if (!picFile.exists()) {
						try {
							picFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					picFileDir = new File(
							Environment.getExternalStorageDirectory(),
							"cherries_video");
					if (!picFileDir.exists()) {
						picFileDir.mkdirs();
					}

					// 直接上传
					String path = picFile.getPath();
					FileOutputStream fos = new FileOutputStream(picFile);
					byte[] buf = new byte[1024];
					int len;
					while ((len = fis.read(buf)) > 0) {
						fos.write(buf, 0, len);
					}
					fis.close();
					fos.close();

					sendFile(path, "3");
				} catch (IOException e) {
					Toast.makeText(this, "upload faild", Toast.LENGTH_SHORT).show();
				}
				break;
			case 6709:
				// Uploads the cache file named "cropped" as content type "1".
				File cacheFile = new File(getCacheDir(), "cropped");
				sendFile(cacheFile.getPath(), "1");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Looks up the recorder dialog by the "recordWin" tag and shows that instance if one exists.
	 * Only a newly created one is given this activity as its `RecorderListener`, which routes
	 * finished recordings to `end()`.
	 */
	public void addVoice() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		mRecordWin = (SoundRecord) getSupportFragmentManager()
				.findFragmentByTag("recordWin");
		if (mRecordWin != null) {
			mRecordWin.show(ft, "recordWin");
		} else {
			mRecordWin = SoundRecord.newInstance();
			mRecordWin.show(ft, "recordWin");
			mRecordWin.setmRecordListener(this);
		}
	}

	@Override
	public void end(String path) {
		mRecordWin.dismiss();
		// `SoundRecord.recodeTime` is a static value read after the dialog closes; values under
		// 1.0 show "Too short", and anything else is uploaded as type "2".
		if (SoundRecord.recodeTime < (float) 1.0) {
			Toast.makeText(this, "Too short", Toast.LENGTH_SHORT).show();
		} else {
			sendFile(path, "2");
		}
	}

	@Override
	public void onBackPressed() {
		if (AppContext.afterCheck()) {
			if (MainDrawer.running) {
				super.onBackPressed();
			} else {
				Intent intent = new Intent(this, MainDrawer.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		} else {
			super.onBackPressed();
		}
	}
}
