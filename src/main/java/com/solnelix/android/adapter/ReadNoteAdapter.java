/*
 * Shows notes as list rows with the first text part and a thumbnail, and wires a list view so a
 * tap opens the note's detail screen and a long press opens an action menu. Notes live in a
 * NoteResultList whose results list backs getCount, getItem and the add, remove and clear methods.
 * None of these redraws, so callers call notifyDataSetChanged after them; the delete path does
 * this itself. setSimpleListener must get the list view that uses this adapter, since its handlers
 * read notes from that view and act through the stored Activity.
 */
package com.solnelix.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quariro.mooding.R;
import com.solnelix.android.Config;
import com.solnelix.android.Language;
import com.solnelix.android.entity.Comment;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.entity.Result;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.ui.NoteDetailActivity;
import com.solnelix.android.utils.DensityUtil;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.TextViewTool;

import java.util.ArrayList;
import java.util.List;

public class ReadNoteAdapter extends BaseAdapter {

	private Activity mContext;
	private LayoutInflater mLayoutInflater;
	private NoteResultList datas;
	public static List<Comment> postComment= new ArrayList<Comment>(0);
	public static final int RE_COMMENT=999;


	public interface CommentListener {
		public void onCommentClick(String userId, int position);
	}

	/**
	 * Leaves the activity, inflater and data unset; only the Activity constructor prepares the
	 * adapter for getView.
	 */
	public ReadNoteAdapter(){
		
	}
	public ReadNoteAdapter(Activity context) {
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		// Starts from a fresh NoteResultList; setDatas swaps in another one whole.
		datas = new NoteResultList();
	}


	public void addItems(List<Note> list) {
		datas.getResults().addAll(list);
	}

	@Override
	public int getCount() {
		return datas.getResults().size();
	}

	@Override
	public Note getItem(int position) {
		return datas.getResults().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Removes by index, while removeItem removes by the note object itself.
	 */
	public void remove(int position) {
		datas.getResults().remove(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_read, null);

			/************* initialize the item view ***************/

			holder.tvContent= (TextView) convertView.findViewById(R.id.name);
			holder.imPicture= (ImageView) convertView.findViewById(R.id.image);


			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/************* get data of the each item *****************/
		final Note note = getItem(position);
		// Content may hold several parts joined by "||", and only the first is shown. For "hi||x"
		// the row shows "hi"; text without "||" is shown whole.
		String[] content=note.getContent().split("\\|\\|");
		TextViewTool.setContent(mContext, holder.tvContent, content[0]);

		// Requests the note picture at 100dp on each side, converted to pixels for this screen's
		// density.
		NetImageTools.getInstance().setImage(
				holder.imPicture,
				R.drawable.qz_icon_default_photo,
				NetImageTools.getRealUrl(note.getPicture(1,
						DensityUtil.dip2px(mContext, 100),
						DensityUtil.dip2px(mContext, 100), 60, null, 1)));
		
		return convertView;
	}

	class ViewHolder {
		TextView tvContent;
		ImageView imPicture;
	}


	public void clear() {
		datas.getResults().clear();
	}

	public void removeItem(Note note) {
		datas.getResults().remove(note);
	}

	public NoteResultList getDatas() {
		return datas;
	}

	public void setDatas(NoteResultList datas) {
		this.datas = datas;
	}

	private CommentListener mCommentListener;

	public void setmCommentListener(CommentListener mCommentListener) {
		this.mCommentListener = mCommentListener;
	}
	
	/**
	 * Sets both handlers on the given list view, replacing any it had. Notes come from
	 * parent.getItemAtPosition, which goes through the list view's own adapter rather than this
	 * adapter's positions.
	 */
	public void setSimpleListener(AbsListView listView){
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Note note = (Note) parent.getItemAtPosition(position);
				String[] items;
				String userid = Config.getAppConfig(mContext).getUserId();
				// The note's author gets a fourth entry, delete, at index 3. Other users see only
				// copy, translate and report, so index 3 can only be chosen by the author.
				if(note.getUser().getId().equals(userid)){
					items=new String[]
							{    mContext.getResources().getStringArray(R.array.text_op)[0], 
								 mContext.getResources().getString(R.string.translator),
						         mContext.getResources().getString(R.string.spam),
							     mContext.getResources().getString(R.string.delete)
						      };
				}else{
					items = new String[] 
							 {    mContext.getResources().getStringArray(R.array.text_op)[0], 
								  mContext.getResources().getString(R.string.translator),
								  mContext.getResources().getString(R.string.spam)
							      };
				}
				
				 new AlertDialog.Builder(new ContextThemeWrapper(mContext,R.style.AlertDialogCustom)).
				     setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, final int which) {
							  // Delete asks for confirmation first. Only after the server call
							  // succeeds is the note removed locally and the list redrawn.
							  if(which == 3){
								  new AlertDialog.Builder(new ContextThemeWrapper(mContext,R.style.AlertDialogCustom)).
								      setMessage(mContext.getResources().getString(R.string.deleteNote)).
								      setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(final DialogInterface dialog, int which) {
											AppService.getInstance(mContext).deleteNote(note.getId(), new ServiceFinished(){

												@Override
												public void onSuccess(Object object) {
													super.onSuccess(object);
													removeItem(note);
													notifyDataSetChanged();
												}
                          
												@Override
												public void onFinished() {
													dialog.dismiss();
												}
												
											});
										}
									}).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();	
										}
									}).show();
							  }else if(which == 0){
									// Copy takes the full stored content with its "||" parts
									// included, unlike the row, which shows only the first part.
									TextViewTool.copy(note.getContent(), mContext);
								}else if(which == 1){
									TextViewTool.copy(note.getContent(), mContext);
									// Translate first copies the same text, then calls
									// Language.translate, which receives only the context and no
									// text.
									Language.translate(mContext);
								}else if(which == 2){
									final String[] items=new String[ ]
									           {
												mContext.getResources().getString(R.string.spam_reason_advertising),
												mContext.getResources().getString(R.string.spam_reason_gender_harassment),
												mContext.getResources().getString(R.string.spam_reason_harassment),
												mContext.getResources().getString(R.string.spam_reason_other)
									           };
									new AlertDialog.Builder(new ContextThemeWrapper(mContext,R.style.AlertDialogCustom)).
									setTitle(R.string.spam_reason_select).
									setItems(items, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
												// The chosen reason's display text, not its index,
												// is sent with the report, along with the fixed code
												// "1", the signed-in user's id and the note id.
												final String reason=items[which];
												AppService.getInstance(mContext).postReport(
												"1", reason,
												Config.getAppConfig(mContext).getUserId(), 
												note.getId(),
												new ServiceFinished<Result>(mContext, true)
												{
							    				    @Override
												            public void onSuccess(Result object)
												          {
												    	     super.onSuccess(object);
												    	     // A toast confirms success; nothing in this override
												    	     // handles failure.
												    	     Toast.makeText(mContext
															, mContext.getResources().getString(R.string.spam_done), Toast.LENGTH_SHORT).show();
												          }
													
												});
										}
									}).show();
									
								}
							  }
						}).setCancelable(true).show();
				// Consumes the long press, so no normal click follows the menu.
				return true;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap opens NoteDetailActivity with the whole note under the extra "data", so
				// Note must be Serializable or Parcelable for putExtra to accept it.
				Intent intent = new Intent(mContext,NoteDetailActivity.class);
				Note note = (Note) parent.getItemAtPosition(position);
				intent.putExtra("data", note);
				mContext.startActivity(intent);
			}
		});
	}
	
	

}
