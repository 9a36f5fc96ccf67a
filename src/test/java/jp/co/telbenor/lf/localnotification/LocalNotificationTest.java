/*
 * Robolectric tests drive LocalNotificationManager through its shared instance() and check what it
 * leaves in the shadow AlarmManager. Register is checked for one wake-up broadcast alarm per type,
 * replaced when the type repeats, and Remove for cancelling only the named type. Firing an alarm,
 * or calling LocalNotificationReceiver directly, then checks the posted notification and that the
 * wake lock ends released. Each test first runs startGame, so UnityPlayer.currentActivity points
 * at a fresh activity before any Register call.
 */
package jp.co.telbenor.lf.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
	private Activity activity;
	private ShadowAlarmManager alarms;

	@Before
	public void startGame() {
		// setup() takes the activity through create, start and resume, so it is a usable Context
		// for system services.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Must be set before Register, which is called with no Context and works from this shared
		// field.
		UnityPlayer.currentActivity = activity;
		alarms = shadowOf(activity.getSystemService(AlarmManager.class));
	}

	/**
	 * Unwraps the Intent saved in the alarm's PendingIntent, so component, type and extras can be
	 * compared.
	 */
	private Intent intentOf(ShadowAlarmManager.ScheduledAlarm alarm) {
		return shadowOf(alarm.operation).getSavedIntent();
	}

	@Test
	public void registerSchedulesWakeupAlarmCarryingTypeTitleAndMessage() {
		LocalNotificationManager.instance().Register("daily", "Hello", "World", 60);

		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The delay is in seconds: 60 gives now plus 60,000 ms, and the 1000 ms tolerance absorbs
		// time spent between Register and this check.
		assertEquals(System.currentTimeMillis() + 60_000, alarm.triggerAtTime, 1000);
		assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
		Intent intent = intentOf(alarm);
		assertEquals(LocalNotificationReceiver.class.getName(), intent.getComponent().getClassName());
		// The notification kind travels as the Intent type, which is what the replace and remove
		// tests below tell alarms apart by.
		assertEquals("daily", intent.getType());
		assertEquals("Hello", intent.getStringExtra("title"));
		assertEquals("World", intent.getStringExtra("message"));
	}

	@Test
	public void registerReplacesTheSameTypeAndAddsAnother() {
		LocalNotificationManager.instance().Register("daily", "Old", "old", 60);
		LocalNotificationManager.instance().Register("daily", "New", "new", 60);
		// A second Register with the same type leaves a single alarm, and it carries the newer
		// extras.
		assertEquals(1, alarms.getScheduledAlarms().size());
		Intent intent = intentOf(alarms.getScheduledAlarms().get(0));
		assertEquals("New", intent.getStringExtra("title"));
		assertEquals("new", intent.getStringExtra("message"));

		LocalNotificationManager.instance().Register("weekly", "Week", "week", 120);
		assertEquals(2, alarms.getScheduledAlarms().size());
	}

	@Test
	public void removeCancelsOnlyThatType() {
		LocalNotificationManager.instance().Register("daily", "Hello", "World", 60);
		LocalNotificationManager.instance().Register("weekly", "Week", "week", 120);

		LocalNotificationManager.instance().Remove("daily");

		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertEquals("weekly", intentOf(scheduled.get(0)).getType());
	}

	@Test
	public void firedAlarmShowsNotificationAndReleasesWakeLock() {
		LocalNotificationManager.instance().Register("daily", "Hello", "World", 60);
		// Clearing the field shows the receiver works from the Context it is handed rather than
		// from the activity.
		UnityPlayer.currentActivity = null; // the game is gone by the time the alarm fires
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		// Idling the main looper runs work queued by the broadcast before notifications are read.
		shadowOf(Looper.getMainLooper()).idle();

		StatusBarNotification[] posted = activity.getSystemService(NotificationManager.class).getActiveNotifications();
		assertEquals(1, posted.length);
		assertEquals(1000, posted[0].getId());
		Notification n = posted[0].getNotification();
		assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("World", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Hello", n.tickerText.toString());
		// The expected icon is resolved by name in the package's drawables, so the test follows
		// whatever id the resources assign.
		assertEquals(activity.getResources().getIdentifier("ic_launcher", "drawable", activity.getPackageName()), n.icon);
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals("com.unity3d.player.UnityPlayerActivity",
			shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// The most recently created wake lock must no longer be held once the notification is out.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void unknownPackagePostsNothingAndReleasesWakeLock() {
		// Reports a package name that is not installed, so anything the receiver looks up by
		// package name finds nothing.
		Context unknown = new ContextWrapper(activity.getBaseContext()) {
			@Override
			public String getPackageName() {
				return "no.such.package";
			}
		};
		Intent intent = new Intent().putExtra("title", "Hello").putExtra("message", "World");

		// Called directly with no alarm involved; the intent has no component or type, only the
		// two extras.
		new LocalNotificationReceiver().onReceive(unknown, intent);

		assertEquals(0, activity.getSystemService(NotificationManager.class).getActiveNotifications().length);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
