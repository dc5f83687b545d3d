/*
 * Turns JPush broadcasts into app actions. A new registration id is saved as the user's openid,
 * and if nobody is logged in the device is first registered or logged in. Custom messages are sent
 * to processCustomMessage, which parses their JSON extra into a CustomIntent and branches on its
 * action. If the screen for that action is in front, the message goes to it as an in-app
 * broadcast; if not, a notification is posted. Opening a notification or a rich-push callback
 * starts MainDrawer with the push extras. Every notification passes through inChannel so it can be
 * shown on API 26 and later.
 */
package com.solnelix.android.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.solnelix.android.Config;
import com.solnelix.android.entity.Chat;
import com.solnelix.android.entity.CustomIntent;
import com.solnelix.android.entity.MessageUnread;
import com.solnelix.android.entity.NoteResult;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.ui.FragmentChat;
import com.solnelix.android.ui.FragmentLetter;
import com.solnelix.android.ui.Letter;
import com.solnelix.android.ui.MainDrawer;
import com.solnelix.android.ui.NoteDetailActivity;
import com.solnelix.android.ui.SuijiData;
import com.solnelix.android.ui.UserOtherSpace;
import com.solnelix.android.utils.AndroidUtil;
import com.solnelix.android.utils.Loger;
import com.quariro.mooding.R;

import java.util.Date;

public class NotificationReceiver extends BroadcastReceiver {
 private static final String TAG = "JPush";

 @Override
 public void onReceive(final Context context, Intent intent) {
  Bundle bundle = intent.getExtras();
  if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
   final String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
   // A null user id means no one is logged in, so the else branch registers or logs in by device
   // id before it stores the registration id.
   if (null!=Config.getAppConfig(context).getUserId()) {
    // The server is called only when the id has changed, so a repeated registration broadcast with
    // the same id makes no request.
    if (!regId.equals(Config.getAppConfig(context).getUser().getOpenid())) {
     AppService.getInstance(context).updateOpenId(Config.getAppConfig(context).getUserId(), regId, new ServiceFinished<UserResult>(){
      @Override
      public void onSuccess(UserResult object) {
       super.onSuccess(object);
       // The returned user replaces the cached one, so a later broadcast with the same id matches
       // the new openid and is skipped.
       Config.getAppConfig(context).setUser(object.getResults());
      }
      
     });
    }
   }else{
    // This is the fallback identity for a device with no logged-in user; the registration id is
    // attached only once that login succeeds.
    String deviceId = AndroidUtil.getDeviceId(context);
    AppService.getInstance(context).autoRegisterOrLoginFromDeviceId(deviceId, new ServiceFinished<UserResult>() {
    	@Override
    	public void onSuccess(UserResult object) {
    	 super.onSuccess(object);
    	 // The check runs inside the login callback, so it compares against the user held in
    	 // Config after the login call has returned, not before.
    	 if (!regId.equals(Config.getAppConfig(context).getUser().getOpenid())) {
    	     AppService.getInstance(context).updateOpenId(Config.getAppConfig(context).getUserId(), regId, new ServiceFinished<UserResult>(){
    	      @Override
    	      public void onSuccess(UserResult object) {
    	       super.onSuccess(object);
    	       Config.getAppConfig(context).setUser(object.getResults());
    	      }
    	      
    	     });
    	    }
    	}
    	
    }, context);
   }
   
  } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
   // Custom messages are handled only while a user with an id is cached, since every branch below
   // compares against or shows data for the current user.
   if (Config.getAppConfig(context).getUser().getId()!=null) {
    processCustomMessage(context, bundle);
  }
   
   
  } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
   bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

  } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
   // JPush is told the message was opened before the app is brought forward, using the message id
   // from the broadcast.
   String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
   JPushInterface.reportNotificationOpened(context,msgId);

  /* 通知打开方式一：程序处于前台或者在后台 */
  Intent i = new Intent(context, MainDrawer.class);
  // setFlags clears any earlier flags and then RESET_TASK_IF_NEEDED is set, so the existing task
  // is reused or reset instead of stacking a new copy.
  i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
  i.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
  i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  // All push extras are passed on, which lets MainDrawer read the notification payload.
  i.putExtras(bundle);
  context.startActivity(i);
  
 
  } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK
    .equals(intent.getAction())) {
   // A rich-push callback takes the same route as an opened notification and starts MainDrawer
   // with the push extras.
   Intent i = new Intent(context, MainDrawer.class);
    i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    i.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
    // a receiver context can only start an activity in a new task
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    i.putExtras(bundle);
    context.startActivity(i);

  }
 }

 /**
  * Builds one line per key. EXTRA_NOTIFICATION_ID is stored as an int, so it is read with getInt.
  * Every other key is read with getString, which returns null for a value that is not a String.
  */
 private static String printBundle(Bundle bundle) {
  StringBuilder sb = new StringBuilder();
  for (String key : bundle.keySet()) {
   if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
    sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
   }else{
    sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
   }
  }
  return sb.toString();
 }

 /**
  * From API 26 a notification shows only in a channel, and NotificationCompat (support 25) sets none: the
  * notification goes to the app's "push" channel.
  */
 private static Notification inChannel(Context context, Notification notification) {
  // Below API 26 channels do not exist and the notification is returned unchanged.
  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
   return notification;
  ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
    new NotificationChannel("push", context.getString(R.string.app_name2), NotificationManager.IMPORTANCE_DEFAULT));
  // Calling createNotificationChannel again with the same id does not add a second channel.
  // recoverBuilder rebuilds the finished notification so the channel id can be set on it.
  return Notification.Builder.recoverBuilder(context, notification).setChannelId("push").build();
 }

 /**
  * Handles six action strings and ignores any other. The letter and chat branches act only when
  * receUserId equals the logged-in user. The "notice" preference (default true) gates the letter,
  * comment, follow-post and follow-me notifications but not the chat or chat-close ones. The
  * "sound" preference (default true) adds the default notification tone.
  */
 private void processCustomMessage(final Context context, final  Bundle bundle) {
  // The launcher bitmap is decoded once and is final, so the asynchronous getNote callbacks can
  // capture it as the large icon.
  final Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
  
  Loger.i(bundle.getString(JPushInterface.EXTRA_EXTRA));
  
  // The JSON extra decides everything below: its action picks the branch, and its bundle supplies
  // userId, nickname, content, headImg, noteId and receUserId.
  final CustomIntent intent = JSON.parseObject(bundle.getString(JPushInterface.EXTRA_EXTRA), CustomIntent.class);
  
  String receUserId;
  if (intent.getAction().equals("ACTION_LETTER")) {
   
   if (null != intent.getBundle().get("receUserId") ) {
    receUserId = (String) (intent.getBundle().get("receUserId"));
   }else{
    receUserId = null;
   }
   
   // A letter addressed to any other user id, or one with no receUserId, is dropped without
   // notice.
   if (receUserId != null && receUserId.equals(Config.getAppConfig(context).getUserId())) {
    // The message is handed straight to Letter only when that screen is showing a conversation
    // with this sender. For example, if Letter shows user "7" and the letter comes from "9", the
    // unread and notification path runs instead.
    if (Letter.isForeground && Letter.userId.equals(intent.getBundle().get("userId").toString()) ) {

     Intent msgIntent = new Intent("com.solnelix.android.MESSAGE_RECEIVED_ACTION");
     // setPackage keeps the broadcast inside this app.
     msgIntent.setPackage(context.getPackageName());
     msgIntent.putExtra("data", intent);
     context.sendBroadcast(msgIntent);
    }else {
     boolean isnotice = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notice", true);
     
     // The unread count and the unread broadcast are also inside this check, so with "notice" off
     // a letter from a sender whose conversation is not open leaves no unread mark.
     if (isnotice) {
     MessageUnread mMessageUnread = new MessageUnread();
     mMessageUnread.setId(intent.getBundle().get("userId").toString());
     // Each pushed letter counts as one unread message from this sender.
     mMessageUnread.setCount(1L);
     mMessageUnread.setNickname(intent.getBundle().get("nickname").toString());
     FragmentLetter.addUnread(mMessageUnread);
     Intent msgIntent = new Intent("com.solnelix.android.MESSAGE_UNREAD_ACTION");
     msgIntent.setPackage(context.getPackageName());
     context.sendBroadcast(msgIntent);
     // create notification
     NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
           .setSmallIcon(R.drawable.ic_stat_ic_icon)
          .setContentTitle(intent.getBundle().get("nickname").toString() + context.getResources().getString(
      R.string.notifacation_message))
          .setContentText(intent.getBundle().get("content").toString())
          .setLargeIcon(bm);
     if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sound", true)) {
      mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)) ;
     }

     // Add as notification
     // 通知打开方式一：需要打开的Activity 从通知栏打开

      Intent resultIntent = new Intent(context, Letter.class);
      
      // With CLEAR_TOP, if Letter is already in the task, the activities above it are removed and
      // that instance is brought back instead of adding another.
      resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      
      User sender = new User();
      sender.setId(intent.getBundle().get("userId").toString());
      sender.setNickname(intent.getBundle().get("nickname").toString());
      sender.setHeadImg(intent.getBundle().get("headImg").toString());
      
      
      // Letter gets the sender as a User built from the push payload, with no lookup on the
      // server.
      resultIntent.putExtra("data", sender);
      // PendingIntents for the same activity with request code 0 match whatever their extras, so
      // FLAG_UPDATE_CURRENT replaces the extras of any earlier one still pending with this
      // sender's.
      PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      mBuilder.setContentIntent(resultPendingIntent);
     // /启动一个notification 
      int mNotificationId = 5;
      // Gets an instance of the NotificationManager service

      NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      // Builds the notification and issues it.
      Notification mNotification = inChannel(context, mBuilder.build());
      // The field is assigned, not OR-ed, so FLAG_AUTO_CANCEL is the only flag left; a tap
      // dismisses the notification.
      mNotification.flags=Notification.FLAG_AUTO_CANCEL;
      // The tag is the sender id and the id is 5, so each sender keeps a single notification, and
      // a new letter from that sender replaces the old one.
      mNotifyMgr.notify(sender.getId(),mNotificationId, mNotification);
    }
    }
   }
   
  }else if (intent.getAction().equals("ACTION_CHAT")) {
   
   if (null != intent.getBundle().get("receUserId") ) {
    receUserId = (String) (intent.getBundle().get("receUserId"));
   }else{
    receUserId = null;
   }
   
   if (receUserId != null && receUserId.equals(Config.getAppConfig(context).getUserId())) {
    // Both ACTION_CHAT and ACTION_CHAT_CLOSE are sent to FragmentChat under the same
    // SUIJI_CHAT_RECEIVED_ACTION when it is in front.
    if (FragmentChat.isForeground ) {
     Intent msgIntent = new Intent("com.solnelix.android.SUIJI_CHAT_RECEIVED_ACTION");
     msgIntent.setPackage(context.getPackageName());
     msgIntent.putExtra("data", intent);
     context.sendBroadcast(msgIntent);
    }else {
     
     // With FragmentChat not in front, the content shows only as a short toast, prefixed with the
     // fourth entry of planets_array.
     Toast.makeText(context, context.getResources().getStringArray(R.array.planets_array)[3]+":"+intent.getBundle().get("content").toString(), Toast.LENGTH_SHORT).show();
     
     Chat chat = new Chat();
     User user = new User();
     
     user.setId(intent.getBundle().get("userId").toString());
     user.setNickname(intent.getBundle().get("nickname").toString());
     
     user.setHeadImg(intent.getBundle().get("headImg").toString());
     
     
     // The sender becomes user one and the current user becomes user two, with chat type "0" and
     // the local receive time as the timestamp.
     chat.setChatType("0");
     chat.setContent(intent.getBundle().get("content").toString());
     
     chat.setUserByUserOneId(user);
     chat.setUserByUserTwoId(Config.getAppConfig(context).getUser());
     chat.setTime(new Date());
     // Rather than being broadcast, the message is appended to the shared static list
     // SuijiData.data.
     SuijiData.data.add(chat);
    }
   }
   
  }else if (intent.getAction().equals("ACTION_MYPOST_COMMENT")) {

   // The comment is handed straight to NoteDetailActivity only when it is showing the same note
   // id.
   if (NoteDetailActivity.isForeground && NoteDetailActivity.noteId.equals(intent.getBundle().get("noteId").toString())) {
    Intent msgIntent = new Intent("com.solnelix.android.NOTE_COMMENT_RECEIVED_ACTION");
    msgIntent.setPackage(context.getPackageName());
    msgIntent.putExtra("data", intent);
    context.sendBroadcast(msgIntent);
   }else{
     boolean isnotice = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notice", true);

     if (isnotice) {
     // The note is fetched first because its author sets the title and the note itself is passed
     // to NoteDetailActivity. No notification is posted unless the fetch succeeds.
     AppService.getInstance(context).getNote(intent.getBundle().get("noteId").toString(), new ServiceFinished<NoteResult>() {

      @Override
      public void onSuccess(NoteResult object) {
        String 
      title = "";
       // If the current user wrote the note, the notifacation_comment title is used. Otherwise the
       // user is taking part in someone else's thread and notifacation_comment_comment is used.
       if (object.getResults().getUser().getId().equals(Config.getAppConfig(context).getUserId())) {
        title = context.getResources().getString(
                R.string.notifacation_comment);
       }
       else{
      
        title = context.getResources().getString(
                R.string.notifacation_comment_comment);
       }
      // create notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
              .setSmallIcon(R.drawable.ic_stat_ic_icon)
             .setContentTitle(intent.getBundle().get("nickname").toString() + title)
             .setContentText(intent.getBundle().get("content").toString())
             .setLargeIcon(bm);
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sound", true)) {
         mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)) ;
        }

        // Add as notification
        // 通知打开方式一：需要打开的Activity 从通知栏打开

         Intent resultIntent = new Intent(context, NoteDetailActivity.class);

         resultIntent.putExtra("data", object.getResults());
         // toEnd asks NoteDetailActivity to open at the end, where the new comment appears.
         resultIntent.putExtra("toEnd", true);

         PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
         mBuilder.setContentIntent(resultPendingIntent);
        // /启动一个notification 
         int mNotificationId = 2;
         // Gets an instance of the NotificationManager service

         NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
         // Builds the notification and issues it.
         Notification mNotification = inChannel(context, mBuilder.build());
         mNotification.flags=Notification.FLAG_AUTO_CANCEL;
         // The fixed id 2 has no tag, so each later comment notification replaces the previous
         // one.
         mNotifyMgr.notify(mNotificationId, mNotification);
      }

     });
    }
   }
   
  }else if (intent.getAction().equals("ACTION_FOLLOW_POST")) {

    boolean isnotice = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notice", true);

    if (isnotice) {
     
    // A missing nickname is replaced with a single space so that the toString call in the title
    // cannot fail on null.
    if (null==intent.getBundle().get("nickname")) {
     intent.getBundle().put("nickname", " ");
    }
    
    // As with comments, the note is fetched so the notification can open NoteDetailActivity with
    // the full note. Nothing is shown if the fetch fails.
    AppService.getInstance(context).getNote(intent.getBundle().get("noteId").toString(), new ServiceFinished<NoteResult>() {

     @Override
     public void onSuccess(NoteResult object) {

     // create notification
       NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
             .setSmallIcon(R.drawable.ic_stat_ic_icon)
            .setContentTitle(intent.getBundle().get("nickname").toString() + context.getResources().getString(
     R.string.notifacation_follow_post))
            .setContentText(intent.getBundle().get("content").toString())
            .setLargeIcon(bm);
       if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sound", true)) {
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)) ;
       }

       // Add as notification
       // 通知打开方式一：需要打开的Activity 从通知栏打开

        Intent resultIntent = new Intent(context, NoteDetailActivity.class);

        resultIntent.putExtra("data", object.getResults());

        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(resultPendingIntent);
       // /启动一个notification 
        int mNotificationId = 3;
        // Gets an instance of the NotificationManager service

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        Notification mNotification = inChannel(context, mBuilder.build());
        mNotification.flags=Notification.FLAG_AUTO_CANCEL;
        // The fixed id 3 keeps only the latest follow-post notification.
        mNotifyMgr.notify(mNotificationId, mNotification);
     }

    });
   }
   
  }else if (intent.getAction().equals("ACTION_CHAT_CLOSE")) {
   
   // A chat-close while FragmentChat is in front goes to it the same way a chat message does, and
   // the fragment tells them apart by the action inside the CustomIntent.
   if (FragmentChat.isForeground ) {
    Intent msgIntent = new Intent("com.solnelix.android.SUIJI_CHAT_RECEIVED_ACTION");
    msgIntent.setPackage(context.getPackageName());
    msgIntent.putExtra("data", intent);
    context.sendBroadcast(msgIntent);
   }else {
    // create notification
       NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
             .setSmallIcon(R.drawable.ic_stat_ic_icon)
            .setContentTitle(context.getString(R.string.app_name2))
          .setContentText(context.getString(R.string.duifangduankai))
          .setLargeIcon(bm);
    if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sound", true)) {
     mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)) ;
    }

     // The chat-close notification carries no payload and just opens MainDrawer. Its fixed id 4
     // replaces any earlier one.
     Intent resultIntent = new Intent(context, MainDrawer.class);

     PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
     mBuilder.setContentIntent(resultPendingIntent);
    // /启动一个notification  
     int mNotificationId = 4;
     // Gets an instance of the NotificationManager service

     NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
     // Builds the notification and issues it.
     Notification mNotification = inChannel(context, mBuilder.build());
     mNotification.flags=Notification.FLAG_AUTO_CANCEL;
     mNotifyMgr.notify(mNotificationId, mNotification);
   }
   
  }else if (intent.getAction().equals("ACTION_FOLLOW_ME")) {
   

    boolean isnotice = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notice", true);

    if (isnotice) {
     
       NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
             .setSmallIcon(R.drawable.ic_stat_ic_icon)
            .setContentTitle(intent.getBundle().get("nickname").toString())
          .setContentText(context.getResources().getString(
        R.string.notifacation_followme))
          .setLargeIcon(bm);
       if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sound", true)) {
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)) ;
       }

       // Add as notification
       // 通知打开方式一：需要打开的Activity 从通知栏打开

        Intent resultIntent = new Intent(context, UserOtherSpace.class);



        // UserOtherSpace is given the follower as a User built from the payload's userId, nickname
        // and headImg.
        User follower = new User();
           follower.setId(intent.getBundle().get("userId").toString());
           follower.setNickname(intent.getBundle().get("nickname").toString());
           follower.setHeadImg(intent.getBundle().get("headImg").toString());

           resultIntent.putExtra("data", follower);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(resultPendingIntent);
        // /启动一个notification 
        int mNotificationId = 6;
        // Gets an instance of the NotificationManager service

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        Notification mNotification = inChannel(context, mBuilder.build());
        mNotification.flags=Notification.FLAG_AUTO_CANCEL;
        // The fixed id 6 keeps a single follow-me notification, so a newer follower replaces the
        // earlier one.
        mNotifyMgr.notify(mNotificationId, mNotification);
      
    }
   
  }
 }
}
