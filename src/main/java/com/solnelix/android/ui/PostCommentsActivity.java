/*
 * Screen for writing a comment on one note, which arrives as a serialized Note and is kept across
 * recreation. The user types text, can insert emoticon images from a popup, and sends with the
 * action bar item. The keyboard is raised on every start. On a successful post, a local Comment is
 * built from the typed text and added to NoteAdapter.postComment, and a points toast appears when
 * the reply has results. The screen then closes with a slide-down animation.
 */
package com.solnelix.android.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.quariro.mooding.R;
import com.solnelix.android.Config;
import com.solnelix.android.Language;
import com.solnelix.android.adapter.NoteAdapter;
import com.solnelix.android.entity.Comment;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.PointrecordResult;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.support.ExpressionPopWin;

import java.util.Date;

public class PostCommentsActivity extends BaseGoogleAd implements ExpressionPopWin.onSelectListener{

	private EditText mContentEditText;
	private ImageButton mEmotionImageButton;
	private ExpressionPopWin mExpressionWin;
	/**
	 * The note being commented on, restored from saved state first and otherwise taken from the
	 * intent extra "data".
	 */
	private Note note;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("data", note);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		if(savedInstanceState!=null){
			note = (Note) savedInstanceState.getSerializable("data");
		}else{
			note = (Note) getIntent().getSerializableExtra("data");
		}
		mContentEditText = (EditText) findViewById(R.id.comment);
		//表情
		mEmotionImageButton = (ImageButton) findViewById(R.id.pt_emotion);
		mEmotionImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openEmotion();
			}
		});
		getSupportActionBar().setTitle(R.string.comments);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on each start, including a return from the background, so the field regains focus
		// with the keyboard forced open every time.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mContentEditText.requestFocus();
		imm.showSoftInput(mContentEditText, InputMethodManager.SHOW_FORCED);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItemCompat.setShowAsAction(
			menu.add(0, 1, 1, R.string.ok)
			.setIcon(R.drawable.ic_action_send),
			MenuItemCompat.SHOW_AS_ACTION_IF_ROOM|MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}
	
	public void translate(View view){
		Language.translate(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item 1 is the send action added in onCreateOptionsMenu. True is returned for every item,
		// so each selection counts as handled here.
		if(item.getItemId()==1){
			ok();
		}
		if(item.getItemId()==android.R.id.home){
			finish();
			overridePendingTransition(0, R.anim.popup_slide_from_bottom);
		}
		return true;
	}
	
	private void ok(){
		// Only exactly empty text blocks the post; whitespace-only text is still sent.
		if(!mContentEditText.getText().toString().equals("")){
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mContentEditText.getWindowToken(), 0);
			// The text is read again inside the success callback rather than captured here, so the
			// local Comment holds whatever the field contains when the reply arrives.
			AppService.getInstance(this).postComment(Config.getAppConfig(this).getUserId(), note.getId(),
					mContentEditText.getText().toString(),new ServiceFinished<PointrecordResult>(this, true){
						@Override
						public void onSuccess(PointrecordResult object) {
							super.onSuccess(object);
							Comment comment = new Comment();
							comment.setContent(mContentEditText.getText().toString());
							comment.setTime(new Date());
							comment.setNote(note);
							comment.setUser(Config.getAppConfig(PostCommentsActivity.this).getUser());
							// The new comment is stored in NoteAdapter's static postComment
							// collection, which is the only place this screen hands it on.
							NoteAdapter.postComment.add(comment);
							if (object.getResults() != null) 
								PointToast.toast(PostCommentsActivity.this, object.getResults().getPoint(), "+");
							finish();
							overridePendingTransition(0, R.anim.popup_slide_from_bottom);
						}
					});
		}
	}

	@Override
	public void onSelect(int id, String s) {
		// Id 0 from the popup means delete. It removes the character before the cursor, or the
		// last character when the cursor is at 0. With "abc" and the cursor at 0, length becomes 3
		// and "c" is deleted.
		if(id==0){
			int length = mContentEditText.getSelectionStart();
			if(length == 0){
				length = mContentEditText.getText().length();
			}
			// nothing to delete in an empty field
			if(length > 0){
				mContentEditText.getText().delete(length-1, length);
			}
		}else{
			// Any other id is a drawable resource. Its bitmap is spanned over the whole of s, so
			// the field stores s but draws the image, and the emoticon is always appended at the
			// end rather than at the cursor.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
			ImageSpan imageSpan = new ImageSpan(this, bitmap);
			SpannableString spannableString = new SpannableString(s);
			spannableString.setSpan(imageSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mContentEditText.append(spannableString);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.popup_slide_from_bottom);
	}

	private void openEmotion() {
		// The popup is created once on the first tap and then reused; later taps toggle it between
		// shown and dismissed.
		if(mExpressionWin!=null){
			if(mExpressionWin.isShowing()){
				mExpressionWin.dismiss();
			}else if(!mExpressionWin.isShowing()){
				mExpressionWin.showAsDropDown(mEmotionImageButton, 0, 0);
			}
		}else{
			mExpressionWin = new ExpressionPopWin(this);
			mExpressionWin.showAsDropDown(mEmotionImageButton, 0, 0);
		}
	}
}
