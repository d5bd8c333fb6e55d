/*
 * Exercises the medical-record screens: a list of persons as expandable groups with their records
 * as children, the add, detail and update screens, and group deletion by long press. Each test
 * logs in, seeds persons or records by posting straight to the backend, then drives the screens,
 * pausing and resuming them to force a reload after edits made elsewhere. Static isUpdated flags
 * on the list and detail activities are cleared before each test so no reload carries over. The
 * helpers read a group's or child's first TextView and trigger the group long-press menu.
 */
package com.lanlalix.jzxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DianZiBingLiTest extends HealthTestBase {

	@Before
	public void noPendingReload() {
		// Both flags are static and outlive a test, so they are reset before each one.
		DianZiBingLiActivity.isUpdated = false;
		DianZiBingLiDetailActivity.isUpdated = false;
	}

	private static ExpandableListAdapter groups(DianZiBingLiActivity a) {
		return ((ExpandableListView) a.findViewById(R.id.dianzibingli_list)).getExpandableListAdapter();
	}

	private static String groupText(DianZiBingLiActivity a, int group) {
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.dianzibingli_list);
		View row = groups(a).getGroupView(group, false, null, list);
		// Row text is the first child TextView of the group view.
		return ((TextView) ((android.view.ViewGroup) row).getChildAt(0)).getText().toString();
	}

	private static String childText(DianZiBingLiActivity a, int group, int child) {
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.dianzibingli_list);
		View row = groups(a).getChildView(group, child, true, null, list);
		return ((TextView) ((android.view.ViewGroup) row).getChildAt(0)).getText().toString();
	}

	private static void longPressGroup(DianZiBingLiActivity a, int group) {
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.dianzibingli_list);
		View row = groups(a).getGroupView(group, false, null, list);
		// Calls the long-click listener directly with the group index as position, then picks the
		// first menu option, which the tests use to delete.
		list.getOnItemLongClickListener().onItemLongClick(list, row, group, 0);
		pick(0);
	}

	private void addRecord(String mobile, String name) throws Exception {
		// Posts the add request straight to the backend to seed a record without the add screen;
		// the description is left empty.
		post(Setting.BINGLIADD, "bingli_user_id", backend.user(ME).getString("user_id"), "bingli_name", name, "bingli_age", "30", "bingli_mobile",
				mobile, "bingli_hospital", "人民医院", "bingli_time", "2024-3-7", "bingli_departments", "感冒",
				"bingli_doctor", "王医生", "bingli_description", "");
	}

	@Test
	public void addsPersonAndRecordThenListsViewsEditsAndDeletesAGroup() throws Exception {
		loginWithFriend();
		ActivityController<DianZiBingLiActivity> c = Robolectric.buildActivity(DianZiBingLiActivity.class,
				fromHome("电子病历")).setup();
		DianZiBingLiActivity list = c.get();
		// The empty-state layout shows until a first person exists.
		waitFor(() -> list.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);

		click(list, R.id.addbingli_btn);
		// The first option adds a person from the friend list; a new person starts with zero
		// records.
		pick(0);
		assertEquals("添加成功", waitForToast());
		waitFor(() -> groups(list) != null && groups(list).getGroupCount() == 1);
		assertEquals(View.VISIBLE, list.findViewById(R.id.bingli_list_layout).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.no_data_layout).getVisibility());
		assertEquals("李四  0条记录", groupText(list, 0));

		click(list, R.id.dianzhibingli_add_btn);
		DianZiBingLiAddActivity add = start(DianZiBingLiAddActivity.class, waitForStart(list));
		assertEquals(ME, text(add, R.id.mobile_edit));
		type(add, R.id.name_edit, "张三");
		type(add, R.id.age_edit, "40");
		type(add, R.id.hospital_edit, "人民医院");
		type(add, R.id.doctor_edit, "王医生");
		type(add, R.id.departments_edit, "感冒");
		// The month argument is zero-based, so 2 shows as 3 on the detail screen below.
		pickDate(add, R.id.time_edit, 2024, 2, 7);
		ShadowToast.reset();
		click(add, R.id.add_btn);
		assertEquals("病历保存成功", waitForToast());
		click(add, R.id.second_nav_back);
		// Pausing and resuming the list makes it reload and pick up the new person.
		c.pause().resume();
		waitFor(() -> groups(list).getGroupCount() == 2);
		assertEquals("张三  1条记录", groupText(list, 1));

		ExpandableListView tree = (ExpandableListView) list.findViewById(R.id.dianzibingli_list);
		tree.expandGroup(1);
		// With only group 1 expanded, flat position 2 is its first child: group 0 is 0, group 1 is
		// 1, its child is 2.
		tree.performItemClick(null, 2, 0);
		ActivityController<DianZiBingLiDetailActivity> dc = Robolectric.buildActivity(DianZiBingLiDetailActivity.class,
				waitForStart(list)).setup();
		DianZiBingLiDetailActivity detail = dc.get();
		waitFor(() -> text(detail, R.id.name_edit).equals("张三"));
		assertEquals("2024-3-7", text(detail, R.id.time_edit));
		assertEquals("40", text(detail, R.id.age_edit));

		click(detail, R.id.update_btn);
		DianZiBingLiUpdateActivity edit = start(DianZiBingLiUpdateActivity.class, waitForStart(detail));
		waitFor(() -> text(edit, R.id.hospital_edit).equals("人民医院"));
		type(edit, R.id.hospital_edit, "中心医院");
		ShadowToast.reset();
		click(edit, R.id.add_btn);
		assertEquals("更新成功！", waitForToast());
		// Only one record exists, so the first value is the edited one.
		assertEquals("中心医院", backend.healthApi.records.values().iterator().next().optString("bingli_hospital"));
		// back on the detail and the list, both show the edit
		dc.pause().resume();
		waitFor(() -> text(detail, R.id.hospital_edit).equals("中心医院"));
		c.pause().resume();
		waitFor(() -> childText(list, 1, 0).equals("中心医院  2024-3-7"));

		ShadowToast.reset();
		// Deleting group 0, the friend added first, leaves only the second person.
		longPressGroup(list, 0);
		assertEquals("删除成功", waitForToast());
		waitFor(() -> groups(list).getGroupCount() == 1);
		assertEquals("张三  1条记录", groupText(list, 0));
	}

	@Test
	public void ownGroupStaysAndOthersRecordsCannotBeEdited() throws Exception {
		loginWithFriend();
		// Seeded first, ME's own person becomes group 0.
		addRecord(ME, "我");
		addRecord(FRIEND, "李四");
		DianZiBingLiActivity list = start(DianZiBingLiActivity.class);
		waitFor(() -> groups(list) != null && groups(list).getGroupCount() == 2);

		longPressGroup(list, 0);
		// Deleting one's own group is refused and both persons remain on the backend.
		assertEquals("不能删除自己的病历", ShadowToast.getTextOfLatestToast());
		assertEquals(2, backend.healthApi.persons.size());

		ExpandableListView tree = (ExpandableListView) list.findViewById(R.id.dianzibingli_list);
		tree.expandGroup(1);
		tree.performItemClick(null, 2, 0);
		DianZiBingLiDetailActivity detail = start(DianZiBingLiDetailActivity.class, waitForStart(list));
		waitFor(() -> text(detail, R.id.mobile_edit).equals(FRIEND));
		click(detail, R.id.nav_update_btn);
		assertEquals("不是自己的病历，不能编辑！", ShadowToast.getTextOfLatestToast());
		// Another person's record cannot be edited: a toast shows and no update screen is started.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void failedListLoadClosesTheDialogAndSaysSo() throws Exception {
		login(ME, "secret1");
		// The backend is stopped before the screen starts, so its first load fails.
		backend.stop();
		start(DianZiBingLiActivity.class);
		assertEquals("网络异常，请稍后再试", waitForToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void addRecordChecksMobileAndAge() throws Exception {
		login(ME, "secret1");
		DianZiBingLiAddActivity add = start(DianZiBingLiAddActivity.class);
		// Seven digits are refused as a mobile.
		type(add, R.id.mobile_edit, "1380000");
		click(add, R.id.add_btn);
		assertEquals("【电话号码】错误！", ShadowToast.getTextOfLatestToast());
		type(add, R.id.mobile_edit, ME);
		type(add, R.id.name_edit, "张三");
		type(add, R.id.age_edit, "四十");
		click(add, R.id.add_btn);
		assertEquals("【年龄】不是数字！", ShadowToast.getTextOfLatestToast());
		// 151 passes the number check but is refused as an impossible age.
		type(add, R.id.age_edit, "151");
		click(add, R.id.add_btn);
		assertEquals("【年龄】好像没有这么老的人吧？", ShadowToast.getTextOfLatestToast());
		// None of the three refused saves reached the backend.
		assertTrue(backend.healthApi.records.isEmpty());
	}
}
