/*
 * Schedules and cancels one-shot alarms that later send a broadcast to LocalNotificationReceiver,
 * which builds the visible notification from the title and message extras set here. Register and
 * Remove each take their context from the current Unity activity and build the same kind of
 * Intent: the receiver class plus the caller's type string as its MIME type. That type is what
 * makes two intents match, so Remove must be given the exact type used in Register to find the
 * alarm.
 */
package jp.co.telbenor.lf.localnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class LocalNotificationManager {

	//********************************************************************************
	//********************************************************************************
	//public
	//********************************************************************************
	//********************************************************************************

	//********************************************************************************
	//StaticMethods
	//********************************************************************************
	/**
	 * インスタンス取得用メソッド
	 */
	public static LocalNotificationManager instance() {
		// The first call creates the object; every later call returns that same stored instance.
		if( _instance == null ) {
			_instance = new LocalNotificationManager();
		}
		return _instance;
	}

	//********************************************************************************
	//Methods
	//********************************************************************************
	
	/**
	 * ローカル通知登録メソッド
	 * @param type 識別子、重複しない文字列
	 * @param title 通知タイトル
	 * @param message 通知メッセージ
	 * @param second 通知までの時間（秒指定）
	 **/
	public void Register( String type, String title, String message, int second ) {
		// コンテキストの取得
		Context context = UnityPlayer.currentActivity.getBaseContext();

		// BuildConfig.DEBUG is a constant true here, so these start and end messages are always
		// logged.
		if (BuildConfig.DEBUG) {
			Log.d("lf LocalNotification(Unity)", "Register - start");
		}

		// 通知時間の設定（現在から指定秒後に通知）
		Calendar cal = Calendar.getInstance();
		// The trigger time is now plus second seconds: with second = 90 at 10:00:00 the alarm is
		// set for 10:01:30, while zero or a negative value gives a time already passed, so the
		// alarm goes off at once.
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.add(Calendar.SECOND, second);

		// 指定時間にパラメータを渡して通知を呼び出すように設定
		Intent intentAlarm = new Intent(context, LocalNotificationReceiver.class);
		// The type becomes the intent's MIME type, which takes part in intent matching while
		// extras do not, so each distinct type gets its own alarm.
		intentAlarm.setType(type);
		intentAlarm.putExtra("title", title);
		intentAlarm.putExtra("message", message);
		// With request code 0 and FLAG_UPDATE_CURRENT, registering the same type again reuses the
		// matching pending intent with the new title and message, and set() replaces the earlier
		// alarm rather than adding a second one.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time and wakes the device to deliver the broadcast.
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);

		if (BuildConfig.DEBUG) {
			Log.d("lf LocalNotification(Unity)", "Register - end");
		}
		
	}

	/**
	 * ローカル通知取り消しメソッド
	 * @param type 識別子、Registerで設定したものと同一の文字列
	 **/
	public void Remove( String type ) {
		// コンテキストの取得
		Context context = UnityPlayer.currentActivity.getBaseContext();

		if (BuildConfig.DEBUG) {
			Log.d("lf LocalNotification(Unity)", "Remove - start");
		}
		// アラームの取得
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		// 登録したアラームをキャンセルする
		Intent intentAlarm = new Intent(context, LocalNotificationReceiver.class);
		intentAlarm.setType(type);
		// No extras are needed here because matching ignores them; am.cancel drops any alarm whose
		// intent matches by receiver class and type, then sender.cancel() invalidates the pending
		// intent itself.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(sender);
		sender.cancel();

		if (BuildConfig.DEBUG) {
			Log.d("lf LocalNotification(Unity)", "Remove - end");
		}
	}

	//********************************************************************************
	//********************************************************************************
	//private
	//********************************************************************************
	//********************************************************************************
	private static LocalNotificationManager _instance;
}
