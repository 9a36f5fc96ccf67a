/*
 * Runs when an alarm set by LocalNotificationManager.Register fires: it wakes the device, builds a
 * notification from the intent's title and message extras, and posts it. The wake lock taken at
 * the start is released in the finally block, so it is let go whether the notification is posted,
 * the method returns early or a call throws.
 */
package jp.co.telbenor.lf.localnotification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class LocalNotificationReceiver extends BroadcastReceiver {

	//********************************************************************************
	//********************************************************************************
	//superClass
	//********************************************************************************
	//********************************************************************************
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (BuildConfig.DEBUG) {
			Log.d("lf LocalNotification(Unity)", "onReceive - start");
		}

		// 端末をスリープ状態から復帰（同時に画面も点灯）
		PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// SCREEN_DIM keeps the screen on at low brightness, ACQUIRE_CAUSES_WAKEUP turns it on when
		// the lock is taken, and ON_AFTER_RELEASE keeps it lit a little after release.
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
			(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE | PowerManager.ACQUIRE_CAUSES_WAKEUP),
			"LocalNotificationReceiver - onReceive");
		wakeLock.acquire();
		
		try {
		
			// 通知タイトル
			String notificationTitle = intent.getStringExtra("title");
			// 通知メッセージ
			String notificationMessage = intent.getStringExtra("message");

			// 通知をタップしたらアプリを開くように設定
			Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// Tapping the notification starts the app's launch activity, the same one the home
			// screen opens.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

			// アイコン取得
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = null;
			try {
			    ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e1) {
			    e1.printStackTrace();
				// On this path no notification is posted and the end log below is skipped, but the
				// finally block still releases the wake lock.
				return;
			}
			int appIcon = ai.icon;
			
			// 通知情報をセット
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
			notificationBuilder.setContentIntent(contentIntent);
			notificationBuilder.setTicker(notificationTitle);
			// Looks up ic_launcher through the receiver's own context, as the Unity activity may be
			// gone when the alarm fires. The same id supplies the large icon.
			int resourceId = context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
			notificationBuilder.setSmallIcon(resourceId); // アイコン
			notificationBuilder.setContentTitle(notificationTitle); // 通知のタイトル
			notificationBuilder.setContentText(notificationMessage); // 通知のメッセージ
			Bitmap icon = BitmapFactory.decodeResource(context.getResources(), resourceId);
			notificationBuilder.setLargeIcon(icon); // アイコン
			notificationBuilder.setWhen(System.currentTimeMillis());
			notificationBuilder.setAutoCancel(true); //通知をタップしたら削除される

			// 通知送信
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Every notification uses the fixed id 1000, so a new one replaces any earlier
			// notification still shown, whatever type registered it.
			notificationManager.notify(1000, notificationBuilder.build());
		}
		finally {
			wakeLock.release();
		}

		if (BuildConfig.DEBUG) {
			Log.d("lf LocalNotification(Unity)", "onReceive-end");
		}
	}
}
