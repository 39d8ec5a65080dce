/*
 * Base for the Robolectric tests. Before each test it starts a StubServer on the port taken from
 * the app's server_url resource, seeded from a file that subclasses can replace. After each test
 * it stops the server, closes the database, and clears singletons and statics by reflection, so
 * the next test starts fresh. Helpers pump the main looper until a condition holds, catch and
 * build the next started activity, log in through UserFace, and check toasts and visibility.
 */
package com.evvimex.lruser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.easemob.chat.EMChatManager;
import com.evvimex.customerlib.R;
import server.StubServer;
import com.evvimex.lib.activity.BaseApplication;
import com.evvimex.lib.db.TabDBHelper;
import com.evvimex.lib.face.UserFace;
import com.sdcl.net.HttpRsq;
import com.sdcl.net.OnHttpbackLinstener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** The app as Robolectric starts it, against a fresh stub server; statics are reset after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected Application app;
	protected StubServer server;

	@Before
	public void startServer() {
		app = RuntimeEnvironment.getApplication();
		// The server must listen where the app sends its requests, which is why the port comes
		// from server_url.
		server = StubServer.start(port(), seed());
	}

	protected String seed() {
		return "stubs/server/seed.txt";
	}

	protected int port() {
		// getPort returns -1 when the URL has no explicit port.
		return URI.create(app.getString(R.string.server_url)).getPort();
	}

	@After
	public void reset() throws Exception {
		server.stop();
		// Closing the helper before its instance field is nulled lets getInstance open a new
		// helper in the next test.
		TabDBHelper.getInstance(app).close();
		set(TabDBHelper.class, null, "instance", null);
		set(GeocodeSearch.class, null, "geocoder", null);
		// Login state is held in statics and would otherwise carry into the next test. The token
		// is set back to an empty string rather than removed.
		BaseApplication.currentUser = null;
		BaseApplication.currentLocation = null;
		BaseApplication.getHeadMap().put("token", "");
		EMChatManager.getInstance().logout();
		((List<?>) get(EMChatManager.getInstance(), "listeners")).clear();
		((List<?>) get(EMChatManager.getInstance(), "groups")).clear();
	}

	static void set(Class<?> c, Object o, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared on c itself. o is null for static fields.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	/**
	 * Reads a static field, which is why get is called with null.
	 */
	static Object field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/**
	 * Looks up the field on the runtime class of o, so the field must be declared on that exact
	 * class.
	 */
	static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Runs the main looper until cond holds; server answers arrive through it from background threads. */
	protected void waitFor(Callable<Boolean> cond) throws Exception {
		// Checks the condition, then sleeps 20 ms between rounds. It gives up with an
		// AssertionError after 10 seconds of wall time.
		for (long end = System.currentTimeMillis() + 10000; !cond.call(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// advances the clock too, so that delayed posts on any looper come due
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	protected void settle() throws Exception {
		final long end = System.currentTimeMillis() + 400;
		// Pumps the looper for about 400 ms of wall time, so pending posts and replies can land.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Waits for the next started activity and builds it, resolving an action through the manifest. */
	protected Activity next() throws Exception {
		Intent i = nextIntent();
		// Builds the activity with the same intent, so the activity sees its extras and action.
		return Robolectric.buildActivity(Class.forName(target(i)).asSubclass(Activity.class), i).setup().get();
	}

	protected Intent nextIntent() throws Exception {
		final Intent[] i = new Intent[1];
		// Assigning inside the lambda keeps the intent that ended the wait, because
		// getNextStartedActivity removes the intent it returns.
		waitFor(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null);
		return i[0];
	}

	/** The activity class an intent opens. */
	protected String target(Intent i) {
		// An explicit intent names its class. An implicit intent is resolved through the manifest.
		return i.getComponent() != null ? i.getComponent().getClassName()
				: app.getPackageManager().resolveActivity(i, 0).activityInfo.name;
	}

	protected <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	protected HttpRsq login(String phone, String pwd) throws Exception {
		final HttpRsq[] r = new HttpRsq[1];
		// Always logs in for area GZ.
		new UserFace(app).login("GZ", phone, pwd, new OnHttpbackLinstener() {
			@Override
			public void onBack(HttpRsq rsq) {
				r[0] = rsq;
			}
		});
		// The answer arrives on the main looper, so the looper is pumped until the callback fires.
		waitFor(() -> r[0] != null);
		return r[0];
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	protected void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void assertShown(boolean shown, View v) {
		// Only VISIBLE counts as shown. INVISIBLE and GONE both count as hidden.
		assertEquals(shown, v.getVisibility() == View.VISIBLE);
	}
}
