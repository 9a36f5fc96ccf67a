/*
 * Runs the plug-in once as a game would: registers one alarm built from system properties,
 * optionally removes a type, fires every remaining alarm and prints what follows. Nothing is
 * asserted; the output lists each alarm's type and delay, each posted notification's fields, and
 * whether a wake lock is still held.
 */
package jp.co.telbenor.lf.localnotification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Plays the Unity game's part, as Unity can't run here: mvn -q test -Dtest=UnityHostExample
 * -Dtype=daily -Dtitle=Hello -Dmessage=World -Dsecond=60 [-Dremove=TYPE]. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		// Each property falls back to its default, so a bare run registers "daily" in 60 seconds.
		LocalNotificationManager.instance().Register(System.getProperty("type", "daily"),
			System.getProperty("title", "Hello"), System.getProperty("message", "World"),
			Integer.parseInt(System.getProperty("second", "60")));
		// Removal runs after registering, so -Dremove naming the same type leaves no alarm to fire
		// and prints nothing for alarms or notifications.
		if (System.getProperty("remove") != null) {
			LocalNotificationManager.instance().Remove(System.getProperty("remove"));
		}

		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			System.out.printf("alarm: type %s, due in %d s%n",
				shadowOf(alarm.operation).getSavedIntent().getType(),
				Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 1000.0));
			alarms.fireAlarm(alarm);
		}
		// One idle after all alarms have fired lets every queued broadcast run before
		// notifications are listed.
		shadowOf(Looper.getMainLooper()).idle();

		for (StatusBarNotification posted : activity.getSystemService(NotificationManager.class).getActiveNotifications()) {
			Notification n = posted.getNotification();
			System.out.printf("notification %d: %s / %s, ticker %s, icon %s, tap opens %s, auto-cancel %b%n",
				posted.getId(), n.extras.getCharSequence(Notification.EXTRA_TITLE),
				n.extras.getCharSequence(Notification.EXTRA_TEXT), n.tickerText,
				activity.getResources().getResourceEntryName(n.icon),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName(),
				(n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		}
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		// The latest wake lock is null when none was ever created, as when no alarm fired, so the
		// check avoids dereferencing it.
		System.out.println("wake lock held: " + (wakeLock != null && wakeLock.isHeld()));
	}
}
