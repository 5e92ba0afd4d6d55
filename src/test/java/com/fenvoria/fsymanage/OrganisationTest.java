/*
 * Robolectric tests, run against StandIns, of the organisation screen that opens from the settings
 * row as a FunctionTabActivity with tag "keeper". They cover joining, cancelling and creating an
 * org, reaching org settings according to user type, answers that arrive after a screen is gone,
 * the switches that block vehicles, and the contact pickers. orgScreen expects a login to have
 * happened first; it clicks through from the main tab and waits until a title is shown.
 * blockedInOrg1 reads the back end's own record through reflection, so tests can check what a
 * switch stored.
 */
package com.fenvoria.fsymanage;

import static com.fenvoria.fsymanage.StandIns.await;
import static com.fenvoria.fsymanage.StartAndSessionTest.login;
import static com.fenvoria.fsymanage.StartAndSessionTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.fenvoria.fsymanage.app.App;
import com.fenvoria.fsymanage.app.PreferenceStorage;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;

import stub.BackendServer;

/** J27 the org screen (KeeperFragment in FunctionTabActivity), J28 blocking org vehicles, J29 picking org contacts. */
@RunWith(RobolectricTestRunner.class)
public class OrganisationTest {
	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	/**
	 * Only VISIBLE counts; INVISIBLE and GONE both give false.
	 */
	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Settings tab -> organisation row: the org screen, loaded. */
	static ActivityController<FunctionTabActivity> orgScreen() {
		// The caller must have logged in already, because the screens that follow depend on the
		// session.
		Activity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.tab_rb_settings).performClick();
		await(() -> true);
		main.findViewById(R.id.rl_org).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals("keeper", next.getStringExtra("tag"));
		ActivityController<FunctionTabActivity> c = Robolectric.buildActivity(FunctionTabActivity.class, next).setup();
		// A non-empty title means the org data has been loaded.
		await(() -> !text(c.get(), R.id.tv_title).isEmpty());
		return c;
	}

	/** Org 1 as the back end holds it. */
	static JsonArray blockedInOrg1() {
		try {
			// find is reached by reflection and setAccessible is set. It is called with ("orgs",
			// "org_id", "1") and its JsonObject result is read for the "blocked_vehicles" array.
			Method find = BackendServer.class.getDeclaredMethod("find", String.class, String.class, String.class);
			find.setAccessible(true);
			return ((JsonObject) find.invoke(StandIns.backend, "orgs", "org_id", "1")).getAsJsonArray("blocked_vehicles");
		} catch (ReflectiveOperationException e) {
			// Reflection errors are wrapped so that callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	@Test
	public void noOrgJoinsCancelsAndCreates() {
		login("zhaoliu");
		ActivityController<FunctionTabActivity> c = orgScreen();
		FunctionTabActivity org = c.get();
		// This user is in no org, so the no-org panel is shown.
		assertTrue(shown(org, R.id.rl_no_org));

		org.findViewById(R.id.btn_join_orgs).performClick();
		JoinOrgActivity join = open(org, JoinOrgActivity.class);
		((EditText) join.findViewById(R.id.et_org_name)).setText("第一车队");
		join.findViewById(R.id.btn_submit).performClick();
		await(() -> join.isFinishing());
		// A join request is stored in preferences as a pending application to org "1".
		assertTrue(PreferenceStorage.getApplyToJoinOrg());
		assertEquals("1", PreferenceStorage.getApplyToJoinOrgId());
		c.pause().resume();
		// After a refresh, the panel for a pending application names the org that was applied to.
		await(() -> shown(org, R.id.rl_no_org_with_apply));
		assertEquals("您已申请加入第一车队", text(org, R.id.tv_apply_1));

		org.findViewById(R.id.btn_cancel_apply_org).performClick();
		// Cancelling the application returns the screen to the no-org panel.
		await(() -> shown(org, R.id.rl_no_org));
		assertEquals("已取消申请", ShadowToast.getTextOfLatestToast());

		// the dialog's result reaches the fragment, which opens the new org's settings
		org.findViewById(R.id.btn_creat_orgs).performClick();
		Intent create = shadowOf(org).getNextStartedActivity();
		Activity dialog = Robolectric.buildActivity(CreateOrgDialog.class, create).setup().get();
		((EditText) dialog.findViewById(R.id.et_name_create)).setText("第二车队");
		dialog.findViewById(R.id.btn_dialog_ok).performClick();
		await(() -> dialog.isFinishing());
		// The dialog's result is passed to the screen by hand. The screen then opens the new org's
		// settings and finishes.
		shadowOf(org).receiveResult(create, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		Activity settings = open(org, OrganizationMyOpActivity.class);
		assertTrue(org.isFinishing());
		// only applied for: no org to block vehicles in yet
		assertFalse(shown(settings, R.id.rl_block_vehicle));
		// A fresh org screen shows the pending application under the new org's name.
		FunctionTabActivity again = orgScreen().get();
		await(() -> shown(again, R.id.rl_no_org_with_apply));
		assertEquals("您已申请加入第二车队", text(again, R.id.tv_apply_1));
	}

	@Test
	public void joinedMembersReachTheOrgSettingsOfTheirUserTypeAndInviteesDoNot() {
		// Each case pairs a login with the settings activity its user type should open.
		String[][] cases = {{"zhangsan", OrganizationMyOpActivity.class.getName()}, {"lisi", OrganizationOpActivity.class.getName()}};
		for (String[] user : cases) {
			login(user[0]);
			FunctionTabActivity org = orgScreen().get();
			assertEquals("第一车队", text(org, R.id.tv_title));
			assertTrue(shown(org, R.id.rl_org) && shown(org, R.id.btn_org_setting));
			// the org panel lists the member's messages from the back end
			await(() -> shown(org, R.id.rl_org_message_list));
			assertTrue(((android.widget.ListView) org.findViewById(R.id.lv_org_message)).getAdapter().getCount() > 0);
			org.findViewById(R.id.btn_org_setting).performClick();
			Intent settings = shadowOf(org).getNextStartedActivity();
			assertEquals(user[1], settings.getComponent().getClassName());
			// The settings screen is given org "1".
			assertEquals("1", settings.getStringExtra("org_id"));
		}
		login("wangwu");
		FunctionTabActivity org = orgScreen().get();
		assertTrue(shown(org, R.id.rl_org));
		// The last login sees the org but has no settings button.
		assertFalse(shown(org, R.id.btn_org_setting));
	}

	@Test
	public void answersAfterTheScreenIsLeftAndAMemberWithNoUserTypeEndQuietly() {
		login("zhangsan");
		Activity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.tab_rb_settings).performClick();
		await(() -> true);
		main.findViewById(R.id.rl_org).performClick();
		// left before the vehicle list comes back
		Robolectric.buildActivity(FunctionTabActivity.class, shadowOf(main).getNextStartedActivity()).create().start().resume().pause().stop().destroy();
		// The answers then land on a destroyed screen. The test passes only if nothing goes wrong
		// while they are handled.
		StandIns.settle();

		// the activity twin, for a member who just created an org and has no stored user type: its requests end
		App.instance.save("msg", "union");
		// An empty user_type is written to the app's preference file.
		// VehicleManagerWebService.init is then called again, after the edit.
		App.instance.getSharedPreferences("vehicleManagerPreference", 0).edit().putString("user_type", "").commit();
		VehicleManagerWebService.init(App.instance);
		Activity twin = Robolectric.buildActivity(ActivityMsgSystem.class).setup().get();
		await(() -> shown(twin, R.id.rl_org));
		assertTrue(shown(twin, R.id.btn_org_setting));
		// The dialogs shown so far are counted. After settling, no further dialog may appear, so
		// the requests end without one.
		int dialogs = ShadowDialog.getShownDialogs().size();
		StandIns.settle();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aVehiclesSwitchBlocksAndUnblocksItForTheOrg() {
		login("zhangsan");
		FunctionTabActivity org = orgScreen().get();
		org.findViewById(R.id.btn_org_setting).performClick();
		Activity settings = open(org, OrganizationMyOpActivity.class);
		settings.findViewById(R.id.rl_block_vehicle).performClick();
		Intent blockIntent = shadowOf(settings).getNextStartedActivity();
		Activity block = Robolectric.buildActivity(BlockVihicleActivity.class, blockIntent).setup().get();
		ListView list = block.findViewById(R.id.lv_vehicle);
		Switch v1 = list.getAdapter().getView(0, null, list).findViewById(R.id.swt_block_vehicle);
		// v1 starts out blocked, with its switch checked.
		assertTrue(v1.isChecked());

		// Each click flips the state on the back end. The matching toast shows that the request
		// succeeded before the next click.
		v1.performClick();
		await(() -> "取消屏蔽成功".equals(ShadowToast.getTextOfLatestToast()));
		v1.performClick();
		await(() -> "屏蔽车辆成功".equals(ShadowToast.getTextOfLatestToast()));
		// After blocking, the org's blocked list holds exactly v1.
		assertEquals("[\"v1\"]", blockedInOrg1().toString());
		v1.performClick();
		await(() -> "取消屏蔽成功".equals(ShadowToast.getTextOfLatestToast()));
		// After unblocking, the list is empty.
		assertEquals(0, blockedInOrg1().size());

		// the link is kept: the screen opened again shows v1 open to the org
		Activity again = Robolectric.buildActivity(BlockVihicleActivity.class, blockIntent).setup().get();
		ListView list2 = again.findViewById(R.id.lv_vehicle);
		assertFalse(((Switch) list2.getAdapter().getView(0, null, list2).findViewById(R.id.swt_block_vehicle)).isChecked());
		assertTrue(((Switch) list2.getAdapter().getView(1, null, list2).findViewById(R.id.swt_block_vehicle)).isChecked());
	}

	@Test
	public void contactsComeFromTheOrgAndTheChosenGoBack() {
		login("lisi");
		FunctionTabActivity org = orgScreen().get();
		org.findViewById(R.id.btn_org_setting).performClick();
		Activity settings = open(org, OrganizationOpActivity.class);

		settings.findViewById(R.id.rl_contacts).performClick();
		Intent several = shadowOf(settings).getNextStartedActivity();
		Activity contacts = Robolectric.buildActivity(ActivityContactor.class, several).setup().get();
		ListView list = contacts.findViewById(R.id.list_call);
		// The org has two contacts.
		await(() -> list.getAdapter().getCount() == 2);
		contacts.findViewById(R.id.btn_sure).performClick();
		// Confirming with no one selected gives a toast and keeps the picker open.
		assertEquals("请先选择联系人", ShadowToast.getTextOfLatestToast());
		list.getAdapter().getView(1, null, list).performClick();
		contacts.findViewById(R.id.btn_sure).performClick();
		assertTrue(contacts.isFinishing());
		// The multi-picker's result is passed back by hand. The settings screen shows the choice,
		// and the result carries the chosen id in "contact".
		shadowOf(settings).receiveResult(several, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
		assertEquals("已选：李四", text(settings, R.id.tv_contacts));
		assertEquals(Arrays.asList("u2"), shadowOf(contacts).getResultIntent().getStringArrayListExtra("contact"));

		settings.findViewById(R.id.rl_contact_one).performClick();
		Intent one = shadowOf(settings).getNextStartedActivity();
		Activity contact = Robolectric.buildActivity(ActivityContactorOne.class, one).setup().get();
		ListView list1 = contact.findViewById(R.id.list_call);
		await(() -> list1.getAdapter().getCount() == 2);
		// In the single picker, clicking a row sets the result without a confirm button. Passing
		// it back replaces the choice shown before.
		list1.getAdapter().getView(0, null, list1).performClick();
		shadowOf(settings).receiveResult(one, shadowOf(contact).getResultCode(), shadowOf(contact).getResultIntent());
		assertEquals("已选：张三", text(settings, R.id.tv_contacts));
	}
}
