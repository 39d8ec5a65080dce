/*
 * Walks through the app by hand under Robolectric and prints what each screen shows. main runs the
 * nested Run test with JUnitCore, prints any failure traces and exits with 0 or 1. Run starts from
 * the package's launch intent. It then repeatedly advances the main looper, prints each new toast,
 * and opens the next started activity, printing the visible text of each screen.
 */
package com.evvimex.lruser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Runs the app from the manifest's launcher under Robolectric and prints each screen it reaches. */
public class Start {
	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(Run.class);
		r.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@Config(sdk = 35)
	public static class Run {
		@Test
		public void run() throws Exception {
			Application app = RuntimeEnvironment.getApplication();
			Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			String toast = null;
			// Stops after 6 screens, or once 15 s pass with no new screen; last is reset whenever
			// a screen opens.
			for (long n = 0, last = System.currentTimeMillis(); n < 6 && System.currentTimeMillis() - last < 15000; ) {
				if (i != null) {
					// An implicit intent has no component, so the class name comes from resolving
					// it.
					String c = i.getComponent() != null ? i.getComponent().getClassName()
							: app.getPackageManager().resolveActivity(i, 0).activityInfo.name;
					Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName(c), i).setup().get();
					System.out.println("== screen " + ++n + ": " + c);
					print(a.getWindow().getDecorView());
					last = System.currentTimeMillis();
				}
				// Looper time and wall-clock time both advance 200 ms per round.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				Thread.sleep(200);
				String t = ShadowToast.getTextOfLatestToast();
				// A toast is printed only when its text differs from the last one printed, so an
				// identical repeat appears once.
				if (t != null && !t.equals(toast)) System.out.println("toast: " + (toast = t));
				i = shadowOf(app).getNextStartedActivity();
			}
		}

		/**
		 * Prints visible TextView text depth first, using the hint when the text is empty. isShown
		 * also checks ancestors, so a hidden view cuts off its whole subtree.
		 */
		static void print(View v) {
			if (!v.isShown()) return;
			if (v instanceof TextView t) {
				CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
				if (s != null && s.length() > 0) System.out.println("  " + s);
			}
			if (v instanceof ViewGroup g) for (int k = 0; k < g.getChildCount(); k++) print(g.getChildAt(k));
		}
	}
}
