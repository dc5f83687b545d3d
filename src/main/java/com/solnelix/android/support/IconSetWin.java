/*
 * Popup with take-photo and pick-photo buttons, whose clicks go to the caller's listener, plus a
 * cancel button that closes it. Touches released above the panel inside the layout also close it.
 */
package com.solnelix.android.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.quariro.mooding.R;

/**
 * <p>camera 
 */
public class IconSetWin extends PopupWindow{
		private Button btn_take_photo, btn_pick_photo, btn_cancel;
		private View mMenuView;

		/**
		 * itemsOnClick handles both photo buttons, so it must tell them apart by the clicked view;
		 * the popup does not dismiss itself for those clicks.
		 */
		public IconSetWin(Activity context,View.OnClickListener itemsOnClick){
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.pi_popupwindow, null);
			btn_take_photo = (Button) mMenuView.findViewById(R.id.pi_takepic);
			btn_pick_photo = (Button) mMenuView.findViewById(R.id.pi_selectpic);
			btn_cancel = (Button) mMenuView.findViewById(R.id.pi_cancle);
			//取消按钮
			btn_cancel.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					//销毁弹出框
					dismiss();
				}
			});
			//设置按钮监听
			btn_pick_photo.setOnClickListener(itemsOnClick);
			btn_take_photo.setOnClickListener(itemsOnClick);
			//设置View
			this.setContentView(mMenuView);
			//设置弹出窗体的宽
			this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			//设置弹出窗体的高
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			//设置弹出窗体可点击
			this.setFocusable(true);
			//实例化一个ColorDrawable颜色为半透明
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			//设置弹出窗体的背景
			this.setBackgroundDrawable(dw);
			mMenuView.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					
					// This is the top edge of the pi_popwin panel within its parent; a release at
					// y = 250 with the top at 400 closes the popup, while a release at y = 500
					// does not.
					int height = mMenuView.findViewById(R.id.pi_popwin).getTop();
					int y=(int) event.getY();
					if(event.getAction()==MotionEvent.ACTION_UP){
						if(y<height){
							dismiss();
						}
					}				
					return true;
				}
			});

		}

	}
