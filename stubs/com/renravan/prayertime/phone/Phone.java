package com.renravan.prayertime.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renravan.prayertime.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's part, not a test and not app code: the README's start command runs the app here on
 * Robolectric as a phone would. It starts the activity that the manifest marks LAUNCHER and resumes
 * it (its page computes the day's times), taps its screen, opens the activity that the tap started,
 * and prints what shows: the dua, and each row of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Phone.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity launcher = open(launch);
		System.out.println(launcher.getClass().getSimpleName());
		System.out.println("  dua: " + ((TextView) launcher.findViewById(R.id.duaTV)).getText());

		launcher.findViewById(R.id.RelativeLayout01).performClick();
		Intent started = null;
		for (int wait = 0; started == null && wait < 100; wait++) {
			Thread.sleep(50);
			started = shadowOf(launcher).getNextStartedActivity();
		}
		if (started == null)
			throw new IllegalStateException("the tap started nothing");

		Activity list = open(started);
		System.out.println(list.getClass().getSimpleName());
		ListView rows = (ListView) list.findViewById(R.id.prayerLV);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			boolean current = ((ColorDrawable) row.findViewById(R.id.currentIV).getBackground()).getColor() == 0xFF00FF00;
			System.out.printf("  %-8s %-9s %-8s %s%n", ((TextView) row.findViewById(R.id.prayerTV)).getText(),
					((TextView) row.findViewById(R.id.prayertimeTV)).getText(), current ? "current" : "",
					mode(row.findViewById(R.id.adhanIV).getBackground()));
		}
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The adhan mode that the row's icon shows. */
	private static String mode(Drawable icon) {
		if (icon instanceof ColorDrawable)
			return "";
		int id = shadowOf(icon).getCreatedFromResId();
		if (id == R.drawable.vibrate1)
			return "vibrate";
		if (id == R.drawable.beep)
			return "beep";
		if (id == R.drawable.ic_lock_silent_mode)
			return "silent";
		return "adhan";
	}
}
