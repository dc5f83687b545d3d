/*
 * Re-runs JPush initialization whenever this broadcast arrives; BootReceiver schedules it every
 * half hour after boot.
 */
package com.solnelix.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 *
 *为了实现JPUSH的持续性，要再编写一个广播，用于定时重启jpush
 */
public class JPUSHRestartReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        JPushInterface.init(context);
    }
}
