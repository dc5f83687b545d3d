/*
 * On boot, initializes JPush immediately, then schedules a repeating wake-up alarm that broadcasts
 * to JPUSHRestartReceiver every half hour, starting at the current elapsed time. JPush is thereby
 * re-initialized periodically for as long as the device stays up.
 */
package com.solnelix.android.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cn.jpush.android.api.JPushInterface;

/**
 * 系统的启动广播，要使用必须添加权限
 */
public class BootReceiver extends BroadcastReceiver {

	/**
	 * Request code 0 and an identical intent are used on every call, so a repeated call yields the
	 * same PendingIntent, and setRepeating replaces the earlier alarm instead of adding a second
	 * one.
	 */
	@Override
	public void onReceive(Context context, Intent data) {


		// Because firstime equals the current elapsed time, the alarm's first delivery repeats
		// this init almost at once.
		JPushInterface.init(context);

		//开机启动完成后，启动JPUSHRestartReceiver广播，为了定时重启JPUSH服务
        Intent t = new Intent(context, JPUSHRestartReceiver.class);
		t.putExtra("name", "boot");

        //定义一个PendingIntent,这样才能使得AlarmManager具有发送广播的能力
        //PendingIntent的getBroadcast()方法接受四个参数，第一个是Context，第二个通常传入0就可以了，
        // 第三个就是这个Intent，第四个是用于确定PendingIntent的行为的，
        // 从 API 31 起必须标明可变性：传入 FLAG_IMMUTABLE。
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, t, PendingIntent.FLAG_IMMUTABLE);
        //开始时间
        long firstime = SystemClock.elapsedRealtime();
        //AlarmManager，是android中常用的一种系统级别的提示服务，
        // 专门提供了一种在将来的某个时刻提示我们的机制，
        // 但是这个机制通常是结合广播接收器一块使用的，它可以实现定时任务的功能。
        // 调用系统服务，是通过上下文类的getSystemService（）方法来实现的。
        // 这里传入的一个Alarm_Service常量明确指定获取的是AlarmManager的实例。
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // 启动AlarmManager并设置定时器。
        // 下面这行代码表示从开机时算起，每隔30分钟发送一次JPUSHRestartReceiver广播
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, AlarmManager.INTERVAL_HALF_HOUR,sender);


    }

}
