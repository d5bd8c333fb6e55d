/*
 * Covers the health-index screens: viewing shows a prompt when the user has no index, and the add
 * screen both adds and, once an index exists, edits it in place. HealthIndexActivity keeps the
 * loaded index in static fields that the add screen reads to prefill, so they are reset before
 * each test. The flow ends with a second login on the same device to check that one user's cached
 * index neither fills the form for nor is replaced by another.
 */
package com.lanlalix.jzxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HealthIndexTest extends HealthTestBase {

	@Before
	public void forgetLoadedIndex() {
		// Static state would otherwise carry an earlier test's index into this one.
		HealthIndexActivity.flag = false;
		HealthIndexActivity.healthIndex = null;
	}

	private static void fill(Activity a, String age, String height, String weight, String low, String high) {
		type(a, R.id.age_value_edit, age);
		type(a, R.id.height_edit, height);
		type(a, R.id.weight_edit, weight);
		type(a, R.id.low_blood_edit, low);
		type(a, R.id.hight_blood_edit, high);
	}

	@Test
	public void addsIndexWhenNoneShowsScoreAndPercentThenUpdatesIt() throws Exception {
		login(ME, "secret1");
		backend.userApi.addUser(FRIEND, "secret2", "李四");
		// FRIEND gets an index up front so ME's index is not the only one on the backend.
		post(Setting.HEALTHINDEX_ADD_UPDATE_ACTION, "index_flag", "add", "index_id", "0", "index_mobile", FRIEND,
				"index_age", "60", "index_height", "170", "index_weight", "65", "index_xueya_lower", "10",
				"index_xueya_high", "15", "index_maibo", "130", "action", "addOrUpdate");

		HealthIndexActivity view = start(HealthIndexActivity.class, fromHome("健康指数"));
		waitFor(() -> ShadowToast.shownToastCount() == 2); // onCreate and onResume both load
		assertEquals("您还没有健康指数，请添加", ShadowToast.getTextOfLatestToast());
		click(view, R.id.health_index_add_btn);
		HealthIndexAddActivity add = start(HealthIndexAddActivity.class, waitForStart(view));
		fill(add, "35", "170", "65", "10", "15");
		click(add, R.id.set_healthindex_btn);
		assertEquals("【脉搏】不能为空哦！", ShadowToast.getTextOfLatestToast());
		// An empty pulse blocks the save before any request.
		assertTrue(backend.healthApi.indexes.get(ME) == null);
		type(add, R.id.maibo_edit, "72");
		ShadowToast.reset();
		click(add, R.id.set_healthindex_btn);
		assertEquals("健康指数添加成功", waitForToast());
		assertTrue(add.isFinishing());

		HealthIndexActivity shown = start(HealthIndexActivity.class);
		waitFor(() -> text(shown, R.id.health_index_number).equals("100.0"));
		assertTrue(text(shown, R.id.health_index_percent_number).startsWith("超越全国 100.0%的用户"));
		assertEquals("身高：170.0cm", text(shown, R.id.height_textview));
		assertEquals("72次/分钟", text(shown, R.id.maibo_textview));

		// Kept to check that editing updates the same record rather than adding one.
		String id = backend.healthApi.indexes.get(ME).getString("index_id");
		HealthIndexAddActivity edit = start(HealthIndexAddActivity.class);
		// The edit screen is prefilled from the stored index, shown as a double.
		assertEquals("65.0", text(edit, R.id.weight_edit));
		type(edit, R.id.weight_edit, "90");
		ShadowToast.reset();
		click(edit, R.id.set_healthindex_btn);
		assertEquals("健康指数修改成功", waitForToast());
		JSONObject saved = backend.healthApi.indexes.get(ME);
		assertEquals(id, saved.getString("index_id"));
		assertEquals(90.0, saved.getDouble("index_weight"), 0);
		// The score is recomputed on save and falls below 100 after the weight change.
		assertTrue(saved.getDouble("index_recorder") < 100);

		// another user without an index, on the same phone, adds his own
		login("13800000003", "secret3");
		ShadowToast.reset();
		start(HealthIndexActivity.class);
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("您还没有健康指数，请添加", ShadowToast.getTextOfLatestToast());
		HealthIndexAddActivity other = start(HealthIndexAddActivity.class);
		// The empty weight shows the earlier user's cached index is not reused for the new login.
		assertEquals("", text(other, R.id.weight_edit));
		fill(other, "50", "180", "80", "10", "15");
		type(other, R.id.maibo_edit, "70");
		ShadowToast.reset();
		click(other, R.id.set_healthindex_btn);
		assertEquals("健康指数添加成功", waitForToast());
		// ME's index keeps its id, so the new user's add created a separate entry.
		assertEquals(id, backend.healthApi.indexes.get(ME).getString("index_id"));
	}
}
