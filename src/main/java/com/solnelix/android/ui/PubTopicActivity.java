/*
 * Compose screen for a topic post with optional tags, a checkbox that switches the post type,
 * emoticons and an optional photo. The text can come from a share intent, from saved instance
 * state or from a draft kept in the "post" SharedPreferences. onPause writes the draft and
 * onResume reads it back. A successful post clears the draft and sets posted, so the draft is not
 * written again on the way out. Recommended tags load asynchronously into a grid; emoticons from
 * ExpressionPopWin arrive through onSelect. pub uploads the photo with Qiniu first when one is
 * set, then calls postNote.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.quariro.mooding.R;
import com.solnelix.android.APIs;
import com.solnelix.android.Config;
import com.solnelix.android.Lang;
import com.solnelix.android.Language;
import com.solnelix.android.entity.PointrecordResult;
import com.solnelix.android.entity.TagResultList;
import com.solnelix.android.qiniu.Qiniu;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.support.ExpressionPopWin;
import com.solnelix.android.utils.TextViewTool;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.utils.QiniuException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PubTopicActivity extends Base implements View.OnClickListener,
		ExpressionPopWin.onSelectListener {

	private static final String TAG = "PubTopicActivity";

	protected static final int REQUEST_CODE_CAP = 0;

	protected static final int REQUEST_CODE_FINISHED = 1;

	private AlertDialog mProgress;

	private AppService service = AppService.getInstance(this);

	private EditText mContentEditText;
	private EditText mTag;
	private ImageView mPhoto;
	private View imagepanel;
	private CheckBox checkbox;
	private ImageButton mEmotionImageButton; // 跳出表情视图
	private ExpressionPopWin mExpressionWin;

	/**
	 * Post type sent to postNote, set in pub from the checkbox.
	 */
	private String type;
	private String lang;
	/**
	 * Text received from a share or restored from state; when it is non-null, onResume shows it
	 * instead of the saved draft.
	 */
	private String shareContent;

	private GridView gridTags;
	private SimpleAdapter tagAdapter;
	private ArrayList<Map<String, String>> data;

	private Uri photoUri;
	private String photo;

	/**
	 * Set only after a successful post, so that onPause stops saving the draft.
	 */
	private boolean posted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restored state takes priority over the launch intent, so recreating the activity does
		// not read the share extras again.
		if (savedInstanceState != null) {
			shareContent = savedInstanceState.getString("content");
			photo = savedInstanceState.getString("photo");
		} else {
			Intent intent = getIntent();
			String action = intent.getAction();
			String type = intent.getType();

			if (Intent.ACTION_SEND.equals(action) && type != null) {
				if ("text/plain".equals(type)) {
					shareContent = getIntent().getStringExtra(
							Intent.EXTRA_TEXT);
				} else if (type.startsWith("image/")) {
					Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
					photo = sharedPhotoPath(imageUri);
				}
			} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
				ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				if (imageUris != null && imageUris.size() > 0) {
					photo = sharedPhotoPath(imageUris.get(0));
				}
			}
		}
		
		setContentView(R.layout.activity_pubtopic);
		getSupportActionBar().setTitle(R.string.post);
		mTag = (EditText) findViewById(R.id.mTag);
		// setView must run before the next lines, because it assigns mEmotionImageButton, which
		// then gets the click listener.
		setView();
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		mEmotionImageButton.setOnClickListener(this);
		gridTags = (GridView) findViewById(R.id.grid);

		imagepanel = findViewById(R.id.imagepanel);
		mPhoto = (ImageView) findViewById(R.id.image);
		mPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				APIs.caiJian(PubTopicActivity.this, photoUri, 250, 250, 1);
			}
		});

		Lang lang = new Lang(getResources().getString(R.string.followsystem),
				Locale.getDefault().getLanguage());

		Lang real[] = new Lang[Language.ALL.length + 1];
		real[0] = lang;
		for (int i = 0; i < Language.ALL.length; i++) {
			real[i + 1] = Language.ALL[i];
		}
		String curLang = Config.getAppConfig(this).loadLanguage();
		int index = 0;
		for (Lang l : real) {
			if (l.getValue().equals(curLang)) {
				Lang temp = real[0];
				real[0] = real[1];
				real[1] = temp;
				Lang swap = new Lang(l.getName(), l.getValue());
				real[index] = real[0];
				real[0] = swap;
			}
			index++;
		}

		// Tags are requested for the current language, and the grid stays empty until this
		// callback fills it.
		service.recTags(Config.getAppConfig(this).loadLanguage(), null,
				new ServiceFinished<TagResultList>() {
					@Override
					public void onSuccess(TagResultList object) {
						super.onSuccess(object);
						data = new ArrayList<Map<String, String>>();
						for (String o : object.getResults()) {
							// Blank and whitespace-only tags are skipped.
							if ("".equals(o.trim()))
								continue;
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", o);
							data.add(map);
						}
						tagAdapter = new SimpleAdapter(
								PubTopicActivity.this,
								data,
								R.layout.item_tag,
								new String[] { "name" },
								new int[] { R.id.value });
						gridTags.setAdapter(tagAdapter);
					}
				});
		gridTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) parent
						.getItemAtPosition(position);
				String value = map.get("name");
				// Tags are joined with a space: "travel" followed by a tap on "food" gives "travel
				// food".
				if (mTag.getText().toString().trim().equals("")) {
					mTag.setText(value);

				} else {
					mTag.setText(mTag.getText().toString() + " " + value);
				}
				// Removing the picked entry from data stops it being added twice; items after it
				// move down one position once the adapter is notified.
				data.remove(position);
				tagAdapter.notifyDataSetChanged();
			}
		});
	}

	protected static final int REQUEST_CODE_IMAGE = 2;

	/**
	 * Resolves the path to its canonical form, which collapses ".." segments and symlinks before
	 * the comparison. It returns null for any path equal to or inside the app's own data
	 * directory. The check uses dir plus separator, so a sibling such as ".../app2" is not
	 * rejected just for starting with ".../app". A null URI, a null path or an IOException also
	 * return null. A content URI names no file, so its picture is copied to "shared" in the cache
	 * and that copy's path is returned.
	 */
	private String sharedPhotoPath(Uri uri) {
		if (uri == null || uri.getPath() == null) {
			return null;
		}
		try {
			if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
				File copy = new File(getCacheDir(), "shared");
				InputStream in = getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(copy);
				try {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
					out.close();
				}
				return copy.getPath();
			}
			String path = new File(uri.getPath()).getCanonicalPath();
			String[] privateDirs = {
					new File(getApplicationInfo().dataDir).getCanonicalPath(),
					getFilesDir().getParentFile().getCanonicalPath() };
			for (String dir : privateDirs) {
				if (path.equals(dir) || path.startsWith(dir + File.separator)) {
					return null;
				}
			}
			return path;
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stores the whole draft on every pause, including the photo path, which may be null.
		if (!posted) {
			getSharedPreferences("post", MODE_PRIVATE)
					.edit()
					.putString("content", mContentEditText.getText().toString())
					.putString("tag", mTag.getText().toString())
					.putString("photo", photo)
					.putBoolean("niming", checkbox.isChecked()).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shared text replaces the draft's content once; in that case the draft's tag and checkbox
		// are not restored. Later resumes read the draft that onPause wrote, with the user's edits.
		if (shareContent != null) {
			TextViewTool.setContent(this, mContentEditText, shareContent);
			shareContent = null;
		} else {
			TextViewTool.setContent(this, mContentEditText, getSharedPreferences("post", MODE_PRIVATE).getString("content", ""));
			mTag.setText(getSharedPreferences("post", MODE_PRIVATE).getString("tag",
					null));
			checkbox.setChecked(getSharedPreferences("post",
					MODE_PRIVATE).getBoolean("niming", false));
		}
		// A photo from saved state or a share takes priority. Only when none is set is the draft's
		// photo read, and it is then assigned to photo so pub will upload it.
		if (photo != null) {
			photoUri = Uri.fromFile(new File(photo));
			mPhoto.setImageURI(photoUri);
			imagepanel.setVisibility(View.VISIBLE);
		} else {
			photo = getSharedPreferences("post",
					MODE_PRIVATE).getString("photo", null);
			if (photo != null) {
				photoUri = Uri.fromFile(new File(photo));
				mPhoto.setImageURI(photoUri);
				imagepanel.setVisibility(View.VISIBLE);
			}
		}
	}

	public void translate(View view) {
		Language.translate(this);
	}

	private void setView() {
		mContentEditText = (EditText) findViewById(R.id.pt_content);
		mEmotionImageButton = (ImageButton) findViewById(R.id.pt_emotion);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItemCompat
				.setShowAsAction(menu.add(0, 0, 0, R.string.ok).setIcon(
						R.drawable.ic_action_fabu),
						MenuItemCompat.SHOW_AS_ACTION_ALWAYS
								| MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			pub();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pt_emotion: // 表情
			openEmotion();
			break;
		}
	}

	private void openEmotion() {
		Log.i(TAG, "openEmotion");
		// Tapping toggles the popup: a second tap closes it. The popup is created on the first
		// tap.
		if (mExpressionWin != null) {
			if (mExpressionWin.isShowing()) {
				mExpressionWin.dismiss();
			} else {
				if (!mExpressionWin.isShowing()) {
					mExpressionWin.showAsDropDown(mEmotionImageButton, 0, 0);
				}
			}
		} else {
			mExpressionWin = new ExpressionPopWin(this);
			mExpressionWin.showAsDropDown(mEmotionImageButton, 0, 0);
		}
	}

	@Override
	public void onSelect(int id, String str) {
		if (id == 0) { // "0" 是特殊 ,表示 点击了退格按钮
			int index = mContentEditText.getSelectionStart();
			// When the cursor is at the start, the last character is deleted instead. For "abc"
			// with the cursor at 0, index becomes 3 and "c" is removed; empty text leaves index 0,
			// and nothing is deleted.
			if (index == 0)
				index = mContentEditText.getText().length();
			if (index > 0)
				mContentEditText.getText().delete(index - 1, index);
		} else {
			// 选择了一个表情
			Bitmap bitmap = null;
			// Here id is a drawable resource. The span covers all of str, so the text keeps the
			// emoticon's code string but displays the image.
			bitmap = BitmapFactory.decodeResource(this.getResources(), id);// 找到他的图片
			ImageSpan imageSpan = new ImageSpan(this, bitmap);
			SpannableString spannableString = new SpannableString(str);
			spannableString.setSpan(imageSpan, 0, str.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mContentEditText.append(spannableString);
		}
	}

	private void pub() {
		// The language is read at posting time, so a change made after onCreate is used.
		lang = Config.getAppConfig(this).loadLanguage();
		final String content = mContentEditText.getText().toString();
		if (content.trim().length() == 0) {
			mContentEditText.setError(getResources()
					.getString(R.string.notnull));
		} else {
			mProgress = new ProgressDialog(this);
			mProgress.setMessage(new StringBuilder().append(
					getResources().getString(R.string.post)).append("...")
					.toString());
			mProgress.show();
			type = "0";
			// A checked box sends type "00", an unchecked one "0".
			if (checkbox.isChecked()) {
				type = "00";
			} else {
				type = "0";
			}
			// With a photo, the note is sent only after a successful upload and carries its hash;
			// without one, null is sent in that place. In both branches an empty tag field is sent
			// as null.
			if (photo != null) {
				Qiniu.doUpload(this, Uri.fromFile(new File(photo)),
						new JSONObjectRet() {
							@Override
							public void onFailure(QiniuException arg0) {
								mProgress.dismiss();
							}

							@Override
							public void onSuccess(JSONObject response) {
								String hash = response.optString("hash", "");
								service.postNote(
										"0",
										Config.getAppConfig(
												PubTopicActivity.this)
												.getUserId(),
										content,
										mTag.getText().toString().equals("") ? null : mTag.getText().toString(),
										type, lang,
										hash,
										new ServiceFinished<PointrecordResult>(
												PubTopicActivity.this, false) {

											@Override
											public void onSuccess(
													PointrecordResult object) {
												super.onSuccess(object);
												// The points toast is shown only when the response
												// carries results.
												if (object.getResults() != null) {
													PointToast.toast(
															PubTopicActivity.this,
															object.getResults()
																	.getPoint(),
															"+");
												}
												// The draft is reset before finish so that onResume
												// does not bring back the posted text next time;
												// posted = true then keeps onPause from writing it
												// back.
												getSharedPreferences("post",
														MODE_PRIVATE).edit()
														.putString("content", "")
														.putString("tag", "")
														.putString("photo", null)
														.putBoolean("niming", false)
														.commit();
												mProgress.dismiss();
												// RESULT_OK tells the calling activity that a post
												// was made.
												setResult(RESULT_OK);
												posted = true;
												finish();
											}

											@Override
											public void onFinished() {
												super.onFinished();
												mProgress.dismiss();
											}
										});
							}
						});
			} else {
				service.postNote(
						"0",
						Config.getAppConfig(
								PubTopicActivity.this)
								.getUserId(),
						content,
						mTag.getText().toString().equals("") ? null : mTag.getText().toString(),
						type, lang,
						null,
						new ServiceFinished<PointrecordResult>(
								PubTopicActivity.this, false) {

							@Override
							public void onSuccess(
									PointrecordResult object) {
								super.onSuccess(object);
								if (object.getResults() != null) {
									PointToast.toast(
											PubTopicActivity.this,
											object.getResults()
													.getPoint(),
											"+");
								}
								getSharedPreferences("post",
										MODE_PRIVATE).edit()
										.putString("content", "")
										.putString("tag", "")
										.putString("photo", null)
										.putBoolean("niming", false)
										.commit();
								mProgress.dismiss();
								setResult(RESULT_OK);
								posted = true;
								finish();
							}

							@Override
							public void onFinished() {
								super.onFinished();
								mProgress.dismiss();
							}
						});
			}
		}
	}

	public void showImage(View view) {
		// 弹出对话框，用户选择 拍照 还是 从图库更换

		new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.AlertDialogCustom))
				.setItems(
						new String[] {
								getResources().getString(R.string.paizhao),
								getResources().getString(R.string.xiangce) },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, APIs.cameraFile(PubTopicActivity.this));
									startActivityForResult(intent,
											REQUEST_CODE_CAP);
									break;
								case 1:
									intent = new Intent(Intent.ACTION_GET_CONTENT);
									intent.setType("image/*");
									startActivityForResult(intent,
											REQUEST_CODE_IMAGE);
									break;
								default:
									break;
								}
							}
						}).create().show();
	}

	public void removeImage(View view) {
		photo = null;
		imagepanel.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CAP:
			case REQUEST_CODE_IMAGE:
				APIs.caiJian(this, requestCode == REQUEST_CODE_CAP ? APIs.cameraFile(this) : data.getData(), 250, 250, 1);
				break;
			case 6709: // crop result
				// Stores a plain file path; when it is reloaded later, onResume wraps it with
				// Uri.fromFile.
				photo = new File(getCacheDir(), "cropped").getPath();
				mPhoto.setImageURI(Uri.parse(photo));
				imagepanel.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	public void dismissProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These two values are read back in onCreate before the intent is considered.
		outState.putString("content", shareContent);
		outState.putString("photo", photo);
	}

}
