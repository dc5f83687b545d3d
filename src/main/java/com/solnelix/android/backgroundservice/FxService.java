/*
 * Runs as a service that, when created, adds a floating overlay window built from float_layout at
 * the top-left corner of the screen. The user can drag the overlay by touch, and the service
 * removes it when it is destroyed. createFloatView fills the shared wmParams and gets the
 * WindowManager. The touch listener then rewrites wmParams.x and y on each event and pushes them
 * back with updateViewLayout. A click on the overlay passes the service to Language.translate.
 */
package com.solnelix.android.backgroundservice;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;

import com.quariro.mooding.R;
import com.solnelix.android.Language;

public class FxService extends Service {
	private static final String TAG = "FxService";

	WindowManager mWindowManager;

	LinearLayout mFloatLayout;

	/**
	 * One params object is shared by the first addView and every touch event, which changes x and
	 * y in place before each updateViewLayout.
	 */
	WindowManager.LayoutParams wmParams;

	View mFloatView;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "oncreat");
		createFloatView();

	}

	@Override
	public IBinder onBind(Intent intent) {
		// No binder is offered, so a client that binds gets no interface; the overlay exists only
		// while the service lives.
		return null;
	}

	private void createFloatView() {
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);
		Log.i(TAG, "mWindowManager--->" + mWindowManager);
		// 设置window type
		wmParams.type = LayoutParams.TYPE_PHONE;
		// 设置图片格式，效果为背景透明
		wmParams.format = PixelFormat.RGBA_8888;
		// 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;

		// 调整悬浮窗显示的停靠位置为左侧置顶
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		// 以屏幕左上角为原点，设置x、y初始值，相对于gravity
		wmParams.x = 0;
		wmParams.y = 0;

		// 设置悬浮窗口长宽数据
		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;

		LayoutInflater inflater = LayoutInflater.from(getApplication());
		// 获取浮动窗口视图所在布局
		mFloatLayout = (LinearLayout) inflater.inflate(R.layout.float_layout, null);
		// 添加mFloatLayout
		mWindowManager.addView(mFloatLayout, wmParams);

		mFloatView = (View) mFloatLayout.findViewById(R.id.image);
		// Measuring with UNSPECIFIED specs gives mFloatView its natural size before any touch,
		// because the touch handler needs half that width and height to center the view under the
		// finger.
		mFloatLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		Log.i(TAG, "Width/2--->" + mFloatView.getMeasuredWidth() / 2);
		Log.i(TAG, "Height/2--->" + mFloatView.getMeasuredHeight() / 2);
		// 设置监听浮动窗口的触摸移动
		mFloatLayout.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// 以屏幕左上角为原点，设置x、y初始值，相对于gravity
				wmParams.x = (int) event.getRawX() - mFloatView.getMeasuredWidth() / 2;
				Log.i(TAG, "RawX" + event.getRawX());
				Log.i(TAG, "X" + event.getX());
				// 减25为状态栏的高度
				wmParams.y = (int) event.getRawY() - mFloatView.getMeasuredHeight() / 2 - 25;
				Log.i(TAG, "RawY" + event.getRawY());
				Log.i(TAG, "Y" + event.getY());
				// 刷新
				mWindowManager.updateViewLayout(mFloatLayout, wmParams);
				return false; // 此处必须返回false，否则OnClickListener获取不到监听
			}
		});

		mFloatLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Language.translate(FxService.this);
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 移除悬浮窗口
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
		}
	}
}
