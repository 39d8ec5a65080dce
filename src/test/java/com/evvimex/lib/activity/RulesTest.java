/*
 * Checks rules shared by the screens and the data layer: how requestResult reacts to each server
 * code, how versions compare, what MD5 returns, and how the TabDBHelper cache stores, edits,
 * deletes and upgrades rows. Each test runs on AppCase, so a stub server is running, and the
 * statics and the database singleton are reset afterwards.
 */
package com.evvimex.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;

import com.evvimex.customerlib.activity.LoginActivity;
import com.evvimex.lib.db.TabDBHelper;
import com.evvimex.lib.utils.UtilsString;
import com.evvimex.lruser.AppCase;
import com.sdcl.net.HttpRsq;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/** The rules the jobs rest on: server answer codes, versions, MD5 and the cache. */
public class RulesTest extends AppCase {

	/**
	 * Builds an answer with the given code and the message msg followed by that code, so -500
	 * gives msg-500.
	 */
	private HttpRsq rsq(int error) {
		HttpRsq r = new HttpRsq();
		r.error = error;
		r.errmsg = "msg" + error;
		return r;
	}

	@Test
	public void requestResultTellsTheUserByCode() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		settle();
		ShadowToast.reset();
		// Code 1 is success and returns true without a toast.
		assertTrue(a.requestResult(a, rsq(1), null));
		// For -500, a non-empty data list suppresses the toast, while the empty list below shows
		// the message.
		assertFalse(a.requestResult(a, rsq(-500), Collections.singletonList("shown")));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(a.requestResult(a, rsq(-500), new ArrayList<Object>()));
		assertEquals("msg-500", ShadowToast.getTextOfLatestToast());
		// Code 0 fails and shows its message.
		assertFalse(a.requestResult(a, rsq(0), null));
		assertEquals("msg0", ShadowToast.getTextOfLatestToast());
		// Logging in first gives -200 a user and token to clear.
		login("13800000001", "123456");
		// Code -200 starts login, clears the current user and token, and finishes the screen.
		assertFalse(a.requestResult(a, rsq(-200), null));
		assertEquals(LoginActivity.class.getName(), target(shadowOf(app).getNextStartedActivity()));
		assertNull(BaseApplication.currentUser);
		assertEquals("", BaseApplication.getHeadMap().get("token"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void versionsCompareByNumberAndPasswordsHashAsMd5() {
		// Segments compare as numbers, so 10 is newer than 9. 2 equals 2.0, while 2.0.1 is newer
		// than 2.0.
		assertTrue(BaseActivity.compareVersion("1.10", "1.9") > 0);
		assertTrue(BaseActivity.compareVersion("2.0", "2.0.1") < 0);
		assertEquals(0, BaseActivity.compareVersion("2", "2.0"));
		assertEquals("e10adc3949ba59abbe56e057f20f883e", UtilsString.MD5("123456"));
	}

	@Test
	public void cacheKeepsOneRowPerKeyOutsideTheLocalImageTables() {
		TabDBHelper db = TabDBHelper.getInstance(app);
		String t = TabDBHelper.TABLE_NAME_HOUSE;
		// put on an existing key replaces the content, and add on an ordinary table still leaves
		// one row.
		db.put(t, "p", "f", "x", "old", "h1");
		db.put(t, "p", "f", "x", "new", "h1");
		db.add(t, "p", "f", "x", "added", "h1");
		assertEquals(1, db.getList(t, "p", "f", "x").size());
		assertEquals("new", db.get(t, "p", "f", "x").get(TabDBHelper.COLUMN_NAME_CONTENT));
		// edit with 0 as its last argument keeps hash h1. With 5, the hash becomes h2 and created
		// becomes 5.
		db.edit(t, "p", "f", "x", "other", "h2", 0);
		assertEquals("h1", db.get(t, "p", "f", "x").get(TabDBHelper.COLUMN_NAME_HASH));
		db.edit(t, "p", "f", "x", "new", "h2", 5);
		assertEquals("h2", db.get(t, "p", "f", "x").get(TabDBHelper.COLUMN_NAME_HASH));
		assertEquals("5", db.get(t, "p", "f", "x").get(TabDBHelper.COLUMN_NAME_CREATED));
		// delete removes a row only when its content matches: other leaves it, and new removes it.
		db.delete(t, "p", "f", "x", "other");
		assertEquals("new", db.get(t, "p", "f", "x").get(TabDBHelper.COLUMN_NAME_CONTENT));
		db.delete(t, "p", "f", "x", "new");
		assertNull(db.get(t, "p", "f", "x"));
		// The local image table instead keeps each add and put as a row of its own.
		String img = TabDBHelper.TABLE_NAME_LOCALIMG2;
		db.add(img, "p", "f", "x", "a.jpg", "1");
		db.put(img, "p", "f", "x", "b.jpg", "2");
		assertEquals(2, db.getList(img, "p", "f", "x").size());
	}

	@Test
	public void upgradeFrom100KeepsTheCacheAndOtherVersionsRebuildIt() {
		TabDBHelper db = TabDBHelper.getInstance(app);
		SQLiteDatabase sql = db.getWritableDatabase();
		// a fresh install has every table
		assertNull(db.get(TabDBHelper.TABLE_NAME_WorkerEvaluate_Detail, "p", "f", "x"));
		db.put(TabDBHelper.TABLE_NAME_AREA, "", "area/list", "", "[]", "");
		db.add(TabDBHelper.TABLE_NAME_LOCALIMG2, "p", "f", "x", "a.jpg", "1");
		// Upgrading from 100 keeps cached rows but empties the local image table.
		db.onUpgrade(sql, 100, 101);
		assertEquals("[]", db.get(TabDBHelper.TABLE_NAME_AREA, "", "area/list", "").get(TabDBHelper.COLUMN_NAME_CONTENT));
		assertEquals(0, db.getList(TabDBHelper.TABLE_NAME_LOCALIMG2, "p", "f", "x").size());
		// Upgrading from 99 loses the cached row, so the tables were rebuilt.
		db.onUpgrade(sql, 99, 101);
		assertNull(db.get(TabDBHelper.TABLE_NAME_AREA, "", "area/list", ""));
	}
}
