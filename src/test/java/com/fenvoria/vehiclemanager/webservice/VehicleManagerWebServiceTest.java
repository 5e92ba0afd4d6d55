/*
 * Exercises VehicleManagerWebService and GbosWebService end to end under Robolectric, against the
 * back end and GPS platform that StandIns starts before each test and stops after it. Every test
 * begins logged in as zhangsan. Each call gets a listener that forwards into an Answer. Its get
 * waits through StandIns.await until a callback has set result, then returns the payload or fails
 * the test. A test that reuses an Answer clears its result first, so the next get waits for the
 * new reply.
 */
package com.fenvoria.vehiclemanager.webservice;

import static com.fenvoria.fsymanage.StandIns.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvoria.fsymanage.StandIns;
import com.fenvoria.vehiclemanager.bean.CarPosition;
import com.fenvoria.vehiclemanager.bean.ContactInfo;
import com.fenvoria.vehiclemanager.bean.FeeListItem;
import com.fenvoria.vehiclemanager.bean.GetApproveDetailResponse;
import com.fenvoria.vehiclemanager.bean.GetRentDetailResponse;
import com.fenvoria.vehiclemanager.bean.MessageInfo;
import com.fenvoria.vehiclemanager.bean.OilListItem;
import com.fenvoria.vehiclemanager.bean.OrgInfo;
import com.fenvoria.vehiclemanager.bean.TaskInfo;
import com.fenvoria.vehiclemanager.bean.VehicleInfo;
import com.fenvoria.vehiclemanager.util.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VehicleManagerWebServiceTest {
	/** What a call answered: "ok:msg", "error:code:msg" or "expired", and the payload. */
	static class Answer<T> implements BaseListener, SaveOilListener, DeleteOilListener, ConfirmTaskListener,
			ApproveRentListener, CloseOrgVehicleListener, HandleOrgMessageListener, ApplyToCreateOrgListener,
			CancelApplyOrgListener, SaveFeedbackListener, LoginListener, ChangePasswordListener {
		/**
		 * Null until some callback fires; get and the direct awaits poll it.
		 */
		String result;
		T data;

		/**
		 * The code is dropped and the message kept, so onSuccess("0", "done") gives "ok:done".
		 */
		public void onSuccess(String code, String msg) {
			result = "ok:" + msg;
		}

		/**
		 * For example onError("600", "原密码错误") gives "error:600:原密码错误", the exact string the tests
		 * compare against.
		 */
		public void onError(String code, String msg) {
			result = "error:" + code + ":" + msg;
		}

		public void onTokenExpired() {
			result = "expired";
		}

		/**
		 * Used by listeners that carry a payload; the result is just "ok", which get accepts.
		 */
		void ok(T value) {
			data = value;
			result = "ok";
		}

		/**
		 * An error or "expired" result becomes an AssertionError carrying that text, so a refused
		 * call fails the test with the server's answer. A plain onSuccess leaves data null.
		 */
		T get() {
			await(() -> result != null);
			if (!result.startsWith("ok")) {
				throw new AssertionError(result);
			}
			return data;
		}
	}

	@Before
	public void setUp() throws Exception {
		// The servers must be up before login, which calls the back end.
		StandIns.start();
		login("zhangsan", "123456");
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	/**
	 * The service is given the MD5 digest, never the plain password; get fails the test if the
	 * login is refused.
	 */
	static void login(String name, String password) {
		Answer<Void> a = new Answer<>();
		VehicleManagerWebService.login(name, MD5Util.GetMD5Code(password), a);
		a.get();
	}

	@Test
	public void loginStoresTheSessionAndAWrongPasswordGetsTheServersMessage() {
		// After login the service keeps the name, the digest rather than the password, the user
		// type, the function list and a non-empty token.
		assertEquals("zhangsan", VehicleManagerWebService.getLoginName());
		assertEquals(MD5Util.GetMD5Code("123456"), VehicleManagerWebService.getPassword());
		assertEquals("1001", VehicleManagerWebService.getUser_type());
		assertTrue(VehicleManagerWebService.hasFunction("App.Task"));
		assertFalse(VehicleManagerWebService.getToken().isEmpty());

		// get would throw on the expected error, so this waits on result directly and compares the
		// whole string.
		Answer<Void> wrong = new Answer<>();
		VehicleManagerWebService.login("lisi", MD5Util.GetMD5Code("bad"), wrong);
		await(() -> wrong.result != null);
		assertEquals("error:600:用户名或密码错误", wrong.result);
	}

	@Test
	public void aStaleTokenReachesOnTokenExpired() {
		// Once the server rejects the token, the call must end in onTokenExpired, not onError.
		StandIns.backend.expireTokens();
		Answer<String> a = new Answer<>();
		VehicleManagerWebService.getMsgNums(new GetNewMsgNumsListener() {
			public void onSuccess(String code, String msg, String nums) {
				a.ok(nums);
			}

			public void onError(String code, String msg) {
				a.onError(code, msg);
			}

			public void onTokenExpired() {
				a.onTokenExpired();
			}
		});
		await(() -> a.result != null);
		assertEquals("expired", a.result);
	}

	@Test
	public void messagesPageCountAndMarkRead() {
		Answer<String> nums = new Answer<>();
		GetNewMsgNumsListener numsListener = new GetNewMsgNumsListener() {
			public void onSuccess(String code, String msg, String n) {
				nums.ok(n);
			}

			public void onError(String code, String msg) {
				nums.onError(code, msg);
			}

			public void onTokenExpired() {
				nums.onTokenExpired();
			}
		};
		VehicleManagerWebService.getMsgNums(numsListener);
		// Eight new messages before any are handled.
		assertEquals("8", nums.get());

		List<Boolean> finished = new ArrayList<>();
		Answer<List<MessageInfo>> page = new Answer<>();
		GetOrgMessageListListener pageListener = new GetOrgMessageListListener() {
			public void onSuccess(String code, String msg, List<MessageInfo> data, Boolean isFinish) {
				finished.add(isFinish);
				page.ok(data);
			}

			public void onError(String code, String msg) {
				page.onError(code, msg);
			}

			public void onTokenExpired() {
				page.onTokenExpired();
			}
		};
		// An empty id asks for the first page of size "10": ten messages, newest id "12", not
		// finished. Passing the last id of that page gives the remaining two with isFinish true.
		VehicleManagerWebService.getOrgMessageList("", "10", pageListener);
		List<MessageInfo> first = page.get();
		assertEquals(10, first.size());
		assertEquals("12", first.get(0).getMessage_id());
		assertFalse(finished.get(0));
		// Without clearing, get would return the first page again at once.
		page.result = null;
		VehicleManagerWebService.getOrgMessageList(first.get(9).getMessage_id(), "10", pageListener);
		assertEquals(2, page.get().size());
		assertTrue(finished.get(1));

		Answer<Void> read = new Answer<>();
		// Handling message "1" lowers the new-message count from 8 to 7.
		VehicleManagerWebService.handleOrgMessage("1", read);
		read.get();
		nums.result = null;
		VehicleManagerWebService.getMsgNums(numsListener);
		assertEquals("7", nums.get());
	}

	@Test
	public void tasksSaveConfirmAndPeople() {
		Answer<Void> save = new Answer<>();
		// Task id "0" creates a task, here on vehicle "v3" for 12-25 from 08:00 to 18:00.
		VehicleManagerWebService.saveTaskNew("0", "新任务", "说明", "1", "2026-12-25 08:00", "2026-12-25 18:00", "v3", "50", save);
		save.get();
		Answer<List<TaskInfo>> list = new Answer<>();
		GetTaskListListener listListener = new GetTaskListListener() {
			public void onSuccess(String code, String msg, List<TaskInfo> data) {
				list.ok(data);
			}

			public void onError(String code, String msg) {
				list.onError(code, msg);
			}

			public void onTokenExpired() {
				list.onTokenExpired();
			}
		};
		VehicleManagerWebService.getTaskList("", listListener);
		TaskInfo created = null;
		// Keeps the last listed task titled 新任务; it is null if none is, and the asserts then fail.
		for (TaskInfo t : list.get()) {
			created = "新任务".equals(t.getTask_title()) ? t : created;
		}
		assertEquals("1001", created.getTask_status());
		assertEquals("京C34567", created.getVehicle_nos());
		assertEquals("true", created.getCan_edit());

		Answer<Void> accept = new Answer<>();
		// The first confirm with "1001" succeeds and moves the task from status 1001 to 1002; the
		// same confirm again is refused with code 600.
		VehicleManagerWebService.confirmTask(created.getTask_id(), "1001", accept);
		accept.get();
		Answer<Void> again = new Answer<>();
		VehicleManagerWebService.confirmTask(created.getTask_id(), "1001", again);
		await(() -> again.result != null);
		assertTrue(again.result.startsWith("error:600"));
		Answer<TaskInfo> detail = new Answer<>();
		VehicleManagerWebService.getTaskDetail(created.getTask_id(), new GetTaskDetailListener() {
			public void onSuccess(String code, String msg, TaskInfo data) {
				detail.ok(data);
			}

			public void onError(String code, String msg) {
				detail.onError(code, msg);
			}

			public void onTokenExpired() {
				detail.onTokenExpired();
			}
		});
		assertEquals("1002", detail.get().getTask_status());

		// zhangsan now leads a task on 12-25, so only the others are free then
		Answer<List<ContactInfo>> people = new Answer<>();
		VehicleManagerWebService.getUserList("v3", "2026-12-25 09:00", "2026-12-25 10:00", new GetContactListener() {
			public void onSuccess(String code, String msg, List<ContactInfo> data) {
				people.ok(data);
			}

			public void onError(String code, String msg) {
				people.onError(code, msg);
			}

			public void onTokenExpired() {
				people.onTokenExpired();
			}
		});
		// The existing comment's claim shows as three free people for 09:00 to 10:00.
		assertEquals(3, people.get().size());
		Answer<List<VehicleInfo>> free = new Answer<>();
		VehicleManagerWebService.getCanUseVehicleList("2026-12-25 09:00", "2026-12-25 10:00", new GetVehicleListListener() {
			public void onSuccess(String code, String msg, List<VehicleInfo> data) {
				free.ok(data);
			}

			public void onError(String code, String msg) {
				free.onError(code, msg);
			}

			public void onTokenExpired() {
				free.onTokenExpired();
			}
		});
		// v3 carries the new task all day on 12-25, so it must be missing from the free vehicles
		// for 09:00 to 10:00.
		for (VehicleInfo v : free.get()) {
			assertFalse("v3".equals(v.getVehicle_id()));
		}
	}

	@Test
	public void fuelAndFeeRecordsSaveListAndDelete() {
		Answer<Void> save = new Answer<>();
		// Oil id 0 creates a record; the mileage string "13000" comes back as the int 13000, and
		// attachment "1" as the list [1].
		VehicleManagerWebService.saveOil("v1", 0, "2026-12-15", "13000", "95#", "8", "320", "40", "中石油", "1", save);
		save.get();
		Answer<List<OilListItem>> oils = new Answer<>();
		GetOilListListener oilListener = new GetOilListListener() {
			public void onSuccess(String code, String msg, List<OilListItem> data) {
				oils.ok(data);
			}

			public void onError(String code, String msg) {
				oils.onError(code, msg);
			}

			public void onTokenExpired() {
				oils.onTokenExpired();
			}
		};
		VehicleManagerWebService.getOilList("2026-12-11 00:00:00", "v1", oilListener);
		OilListItem added = oils.get().get(0);
		assertEquals(1, oils.get().size());
		assertEquals(13000, added.getOil_mileage());
		assertEquals("[1]", added.getAttachment_list().toString());

		Answer<Void> delete = new Answer<>();
		VehicleManagerWebService.deleteOil("v1", added.getOil_id(), delete);
		delete.get();
		oils.result = null;
		// With no date the list still holds the deleted record, now marked "N", while every other
		// record is "Y".
		VehicleManagerWebService.getOilList("", "v1", oilListener);
		for (OilListItem o : oils.get()) {
			assertEquals(o.getOil_id() == added.getOil_id() ? "N" : "Y", o.getIs_used());
		}

		Answer<Void> fee = new Answer<>();
		// The fee with type "1002" is listed second of two, labelled 过路费.
		VehicleManagerWebService.saveFee("v1", 0, "2026-12-16", "15.5", "1002", "高速", "京港澳", "", fee);
		fee.get();
		Answer<List<FeeListItem>> fees = new Answer<>();
		VehicleManagerWebService.getFeeList("", "v1", new GetFeeListListener() {
			public void onSuccess(String code, String msg, List<FeeListItem> data) {
				fees.ok(data);
			}

			public void onError(String code, String msg) {
				fees.onError(code, msg);
			}

			public void onTokenExpired() {
				fees.onTokenExpired();
			}
		});
		assertEquals(2, fees.get().size());
		assertEquals("过路费", fees.get().get(1).getFee_type_string());

		// another user's vehicle is refused
		Answer<Void> foreign = new Answer<>();
		// v5 belongs to another user, so the save is refused with 600 and 车辆不存在.
		VehicleManagerWebService.saveOil("v5", 0, "2026-12-15", "1", "95#", "8", "8", "1", "", "", foreign);
		await(() -> foreign.result != null);
		assertEquals("error:600:车辆不存在", foreign.result);
	}

	@Test
	public void rentApprovalFlowAndCancellation() {
		Answer<Boolean> can = new Answer<>();
		CanApproveListener canListener = new CanApproveListener() {
			public void onSuccess(String code, String msg, boolean canEdit, boolean canSign) {
				can.ok(canEdit && canSign);
			}

			public void onError(String code, String msg) {
				can.onError(code, msg);
			}

			public void onTokenExpired() {
				can.onTokenExpired();
			}
		};
		// True only when zhangsan may both edit and sign request 1.
		VehicleManagerWebService.CanApprove(1, "1007", canListener);
		assertTrue(can.get());

		Answer<Void> sign = new Answer<>();
		// After zhangsan signs with "1003" he may no longer approve request 1.
		VehicleManagerWebService.ApproveRent(1, "v2", "京B23456", "7", "300", "1001", "", "1", "1002", "1", "张三", "138", "加签", "1003", sign);
		sign.get();
		can.result = null;
		VehicleManagerWebService.CanApprove(1, "1007", canListener);
		assertFalse(can.get());

		// wangwu now sees request 1 at flow level "2" with the vehicle number zhangsan filled in.
		login("wangwu", "123456");
		Answer<GetApproveDetailResponse> detail = new Answer<>();
		VehicleManagerWebService.getApproveDetail(1, new GetApproveDetailListener() {
			public void onSuccess(String code, String msg, GetApproveDetailResponse data) {
				detail.ok(data);
			}

			public void onError(String code, String msg) {
				detail.onError(code, msg);
			}

			public void onTokenExpired() {
				detail.onTokenExpired();
			}
		});
		assertEquals("2", detail.get().getCur_flow_level());
		assertEquals("京B23456", detail.get().getVehicle_no());
		Answer<Void> agree = new Answer<>();
		// wangwu's "1001" with every field empty closes the flow: the level drops to "0" and two
		// approval entries are recorded.
		VehicleManagerWebService.ApproveRent(1, "", "", "", "", "", "", "", "", "", "", "", "同意", "1001", agree);
		agree.get();
		detail.result = null;
		VehicleManagerWebService.getApproveDetail(1, new GetApproveDetailListener() {
			public void onSuccess(String code, String msg, GetApproveDetailResponse data) {
				detail.ok(data);
			}

			public void onError(String code, String msg) {
				detail.onError(code, msg);
			}

			public void onTokenExpired() {
				detail.onTokenExpired();
			}
		});
		assertEquals("0", detail.get().getCur_flow_level());
		assertEquals(2, detail.get().getApprove_detail().size());

		// Back as zhangsan: request 2 can be cancelled until his "1002" answer to the
		// cancellation, after which canCancel is false.
		login("zhangsan", "123456");
		Answer<Boolean> cancel = new Answer<>();
		GetRentDetailListener rentListener = new GetRentDetailListener() {
			public void onSuccess(String code, String msg, List<GetRentDetailResponse.TitleGroup> items, boolean canCancel) {
				cancel.ok(canCancel && !items.isEmpty());
			}

			public void onError(String code, String msg) {
				cancel.onError(code, msg);
			}

			public void onTokenExpired() {
				cancel.onTokenExpired();
			}
		};
		VehicleManagerWebService.getRentDetail(2, rentListener);
		assertTrue(cancel.get());
		Answer<Void> reject = new Answer<>();
		VehicleManagerWebService.ApproveCancelRent(2, "不同意", "1002", reject);
		reject.get();
		cancel.result = null;
		VehicleManagerWebService.getRentDetail(2, rentListener);
		assertFalse(cancel.get());
	}

	@Test
	public void orgsCreateCancelBlockAndContacts() {
		Answer<List<OrgInfo>> orgs = new Answer<>();
		GetOrgListListener orgListener = new GetOrgListListener() {
			public void onSuccess(String code, String msg, List<OrgInfo> data) {
				orgs.ok(data);
			}

			public void onError(String code, String msg) {
				orgs.onError(code, msg);
			}

			public void onTokenExpired() {
				orgs.onTokenExpired();
			}
		};
		Answer<Void> create = new Answer<>();
		// The request adds a second org in status "1003"; cancelling it by its org_id leaves one
		// org.
		VehicleManagerWebService.applyToCreateOrg("新车队", create);
		create.get();
		VehicleManagerWebService.getOrgList(orgListener);
		assertEquals(2, orgs.get().size());
		assertEquals("1003", orgs.get().get(1).getStatus());
		Answer<Void> cancel = new Answer<>();
		VehicleManagerWebService.cancelApplyOrg(orgs.get().get(1).getOrg_id(), cancel);
		cancel.get();
		orgs.result = null;
		VehicleManagerWebService.getOrgList(orgListener);
		assertEquals(1, orgs.get().size());

		Answer<Void> block = new Answer<>();
		// With v1 handled through closeOrgVehicle for org "1", org "1" lists two contacts.
		VehicleManagerWebService.closeOrgVehicle("1", "v1", "1001", block);
		block.get();
		Answer<List<ContactInfo>> people = new Answer<>();
		VehicleManagerWebService.getContactList("1", new GetContactListener() {
			public void onSuccess(String code, String msg, List<ContactInfo> data) {
				people.ok(data);
			}

			public void onError(String code, String msg) {
				people.onError(code, msg);
			}

			public void onTokenExpired() {
				people.onTokenExpired();
			}
		});
		assertEquals(2, people.get().size());
	}

	@Test
	public void gpsPlatformAnswersPositionsAndTracks() {
		// no token to be had: each query ends in onError instead of asking again and again
		String tokenUrl = GbosWebService.GET_ACCESS_TOKEN_URL;
		// The static token URL is pointed at a path with no token, and restored in finally so the
		// later queries and other tests use the real one. Both queries must then end in onError
		// with empty code and message, "error::".
		GbosWebService.GET_ACCESS_TOKEN_URL = StandIns.gbos.baseUrl() + "/none";
		Answer<List<CarPosition>> none;
		Answer<List<CarPosition>> noTrack;
		try {
			none = positions("C1001");
			noTrack = track("C1001");
			await(() -> none.result != null && noTrack.result != null);
		} finally {
			GbosWebService.GET_ACCESS_TOKEN_URL = tokenUrl;
		}
		assertEquals("error::", none.result);
		assertEquals("error::", noTrack.result);
		// Comma-separated ids give one position each; the second is in status "1002".
		Answer<List<CarPosition>> now = positions("C1001,C1002");
		assertEquals(2, now.get().size());
		assertEquals("1002", now.get().get(1).getStatus());
		Answer<List<CarPosition>> track = track("C1001");
		// The one-hour track has 13 points, and the first and seventh differ in latitude.
		assertEquals(13, track.get().size());
		assertFalse(track.get().get(0).getLat().equals(track.get().get(6).getLat()));
	}

	/**
	 * These listeners have no onTokenExpired; the helper returns at once and the caller's get does
	 * the waiting.
	 */
	private static Answer<List<CarPosition>> positions(String carIds) {
		Answer<List<CarPosition>> answer = new Answer<>();
		GbosWebService.queryCarPosition(carIds, new GbosWebService.QueryCarPositionListener() {
			public void onSuccess(List<CarPosition> positions) {
				answer.ok(positions);
			}

			public void onError(String code, String msg) {
				answer.onError(code, msg);
			}
		});
		return answer;
	}

	private static Answer<List<CarPosition>> track(String carId) {
		Answer<List<CarPosition>> answer = new Answer<>();
		GbosWebService.queryCarHistoryTrack(carId, "2026-12-01 08:00:00", "2026-12-01 09:00:00",
				new GbosWebService.QueryCarHistoryTrackListener() {
			public void onSuccess(List<CarPosition> points) {
				answer.ok(points);
			}

			public void onError(String code, String msg) {
				answer.onError(code, msg);
			}
		});
		return answer;
	}

	@Test
	public void changePasswordChecksTheOldOne() {
		Answer<Void> wrong = new Answer<>();
		// A wrong old password is refused with 原密码错误. The right one changes it, and logging in
		// again with "abc" proves the new password took effect.
		VehicleManagerWebService.changePassword("nope", "abc", "abc", wrong);
		await(() -> wrong.result != null);
		assertEquals("error:600:原密码错误", wrong.result);
		Answer<Void> change = new Answer<>();
		VehicleManagerWebService.changePassword("123456", "abc", "abc", change);
		change.get();
		login("zhangsan", "abc");
	}
}
