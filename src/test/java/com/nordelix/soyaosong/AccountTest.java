/*
 * Drives the account screens under Robolectric. Each test sets up users and cart rows in the Shop
 * from App.shop(), opens screens through the App helpers, and types and clicks by view id. It then
 * checks finishing screens, toasts, view text, the stored preferences, the local box read through
 * DBManager and the user state held by SDK. shopWithUser, open, changePassword and drag build the
 * shared setup and gestures. Several tests clear SDK's in-memory user to check behaviour that
 * rests only on what is stored.
 */
package com.nordelix.soyaosong;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.nordelix.soyaosong.activity.FindPasswordActivity;
import com.nordelix.soyaosong.activity.LoadingActivity;
import com.nordelix.soyaosong.activity.LoginActivity;
import com.nordelix.soyaosong.activity.MainFragmentActivity;
import com.nordelix.soyaosong.activity.OrderedActivity;
import com.nordelix.soyaosong.activity.PersonalCenterActivity;
import com.nordelix.soyaosong.activity.PhoneNumberChangeActivity;
import com.nordelix.soyaosong.activity.RegisterActivity;
import com.nordelix.soyaosong.activity.ResetPSWActivity;
import com.nordelix.soyaosong.activity.SetUpActivity;
import com.nordelix.soyaosong.db.DBManager;
import com.nordelix.soyaosong.manager.PreferencesManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Map;

import backend.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Register, log in, auto log-in, find password, the Me tab, the personal centre, log out and
 * the change-phone screen, each run from its screen against the shop stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The phone that shopWithUser registers, used as the user in most tests.
	 */
	private static final String PHONE = "13800000001";

	/**
	 * Returns the preferences in which login keeps phone, password and uid, which the tests read
	 * back.
	 */
	private static SharedPreferences prefs() {
		return PreferencesManager.initialize(RuntimeEnvironment.getApplication());
	}

	/** A user of the shop with one goods in the shop's box for 石家庄. */
	private static Shop shopWithUser() throws Exception {
		Shop shop = App.shop();
		JSONObject user = shop.addUser(PHONE, "secret1");
		// The box row holds 2 of one goods; later tests expect exactly one row with goods_num 2
		// and a cart badge of 1.
		shop.add_cart(new JSONObject().put("user_id", user.getString("user_id")).put("cityid", "2").put("goods_id", "4").put("number", "2"));
		return shop;
	}

	@Test
	public void registersWithSmsCodeAndIsLoggedIn() throws Exception {
		Shop shop = App.shop();
		// Registration is opened from the login screen so the test can check that App.result
		// passes the register screen's result back and that login then finishes too, with SDK
		// holding the new user.
		LoginActivity login = App.start(LoginActivity.class, null);
		App.click(login, R.id.lrt_login_register);
		RegisterActivity register = App.next(RegisterActivity.class);
		App.type(register, R.id.reg_phone_num_ET, PHONE);
		App.click(register, R.id.bw_countDownBtn);
		// The typed code is the one the shop last recorded for this phone after the send button,
		// so it always matches.
		App.type(register, R.id.reg_verify_code_ET, shop.lastCode(PHONE, "0"));
		App.type(register, R.id.reg_password_ET, "secret1");
		App.click(register, R.id.lrt_reg_submit);

		assertTrue(register.isFinishing());
		App.result(register, login);
		assertEquals(PHONE, SDK.getInstance().getUser().getUser_name());
		assertTrue(login.isFinishing());
	}

	@Test
	public void logsInFromTheMeTabAndSyncsTheBox() throws Exception {
		shopWithUser();
		MainFragmentActivity main = App.main();
		App.click(main, R.id.lrt_main_tag_me_LL);
		App.click(main, R.id.main_fragment_me_login_btn);
		LoginActivity login = App.next(LoginActivity.class);
		App.type(login, R.id.login_phone_num_ET, PHONE);
		App.type(login, R.id.login_password_ET, "secret1");
		App.click(login, R.id.lrt_login_submit);

		// After login the stored phone, password and uid must match, and the box must hold the one
		// row with the 2 pieces added by shopWithUser.
		assertTrue(login.isFinishing());
		assertEquals(PHONE, prefs().getString("phone", null));
		assertEquals("secret1", prefs().getString("password", null));
		assertEquals(SDK.getInstance().getUid(), prefs().getString("uid", null));
		List<Map<String, Object>> box = DBManager.getMedicineData(main);
		assertEquals(1, box.size());
		assertEquals(2, box.get(0).get("goods_num"));
		// The Me tab is checked only after App.resume(main), so these assertions cover what it
		// shows on returning from login.
		App.resume(main);
		assertTrue(main.findViewById(R.id.main_fragment_me_personal_center_RL).isShown());
		assertEquals(PHONE, App.text(main, R.id.main_fragment_me_phone));
	}

	@Test
	public void startLogsInWithTheStoredPhoneAndPassword() throws Exception {
		shopWithUser();
		App.main();
		App.login(PHONE, "secret1");
		// A new start keeps the preferences and the box, and nothing in memory.
		SDK.getInstance().setUser(null);
		SDK.getInstance().setUid(null);
		SDK.getInstance().setCartCount(0);
		App.start(LoadingActivity.class, null);
		MainFragmentActivity main = App.next(MainFragmentActivity.class);

		assertEquals(PHONE, SDK.getInstance().getUser().getUser_name());
		assertEquals(1, DBManager.getMedicineData(main).size());
		// The badge reads 1 for the single box row even though that row holds 2 pieces, so it
		// counts rows, not quantity.
		assertEquals("1", App.text(main, R.id.main_tag_cart_count));
		assertTrue(main.findViewById(R.id.main_tag_cart_count).isShown());
	}

	@Test
	public void findsAndResetsThePassword() throws Exception {
		Shop shop = shopWithUser();
		LoginActivity login = App.start(LoginActivity.class, null);
		App.click(login, R.id.tv_lrt_login_forget_psw);
		FindPasswordActivity find = App.next(FindPasswordActivity.class);
		App.type(find, R.id.et_lrt_find_psw_phone, PHONE);
		App.click(find, R.id.bw_countDownBtn);
		App.type(find, R.id.et_lrt_find_psw_code, shop.lastCode(PHONE, "1"));
		App.click(find, R.id.lrt_findpassword_next_step);
		ResetPSWActivity reset = App.next(ResetPSWActivity.class);
		App.type(reset, R.id.et_lrt_reset_psw_psw, "newpass");
		App.type(reset, R.id.et_lrt_reset_psw_cofirm_psw, "newpass");
		App.click(reset, R.id.btn_lrt_reset_psw_complete);
		// The reset screen is checked only after its confirmation dialog has been closed.
		App.click(App.dialog().findViewById(R.id.iv_lrt_reset_psw_dialog_close));

		assertTrue(reset.isFinishing());
		App.result(reset, find);
		assertTrue(find.isFinishing());
		// Logging in works with the new password, and a fresh login with the old one must leave
		// SDK logged out.
		App.login(PHONE, "newpass");
		SDK.getInstance().setUser(null);
		LoginActivity again = App.start(LoginActivity.class, null);
		App.type(again, R.id.login_phone_num_ET, PHONE);
		App.type(again, R.id.login_password_ET, "secret1");
		App.click(again, R.id.lrt_login_submit);
		assertFalse(SDK.getInstance().isLogin());
	}

	@Test
	public void meTabAsksForLoginThenOpensTheUsersScreens() throws Exception {
		shopWithUser();
		MainFragmentActivity main = App.main();
		App.click(main, R.id.lrt_main_tag_me_LL);
		// While logged out, the Me tab shows the login button; the completed-orders row leads to
		// login, while settings opens SetUpActivity.
		assertTrue(main.findViewById(R.id.main_fragment_me_login_btn).isShown());
		App.click(main, R.id.rl_lrt_main_fragment_me_order_completed);
		App.next(LoginActivity.class);
		App.click(main, R.id.lrt_set);
		App.next(SetUpActivity.class);

		App.login(PHONE, "secret1");
		App.resume(main);
		// Once logged in, the same orders row opens OrderedActivity and the personal-centre row
		// opens PersonalCenterActivity.
		assertFalse(main.findViewById(R.id.main_fragment_me_login_btn).isShown());
		App.click(main, R.id.rl_lrt_main_fragment_me_order_completed);
		App.next(OrderedActivity.class);
		App.click(main, R.id.main_fragment_me_personal_center_RL);
		App.next(PersonalCenterActivity.class);
	}

	/** Opens the personal centre's dialog of the row and returns it. */
	private static android.app.Dialog open(Activity center, int row) {
		App.click(center, row);
		return App.dialog();
	}

	@Test
	public void personalCentreChangesNameSexBirthdayEmailAndPassword() throws Exception {
		Shop shop = shopWithUser();
		App.main();
		App.login(PHONE, "secret1");
		PersonalCenterActivity center = App.start(PersonalCenterActivity.class, null);
		// The new user's sex is shown as 男 before any change.
		assertEquals("性别：男", App.text(center, R.id.tv_personal_center_change_sex));

		android.app.Dialog name = open(center, R.id.ll_personal_center_change_name);
		((android.widget.EditText) name.findViewById(R.id.et_dialog_personal_change_name)).setText("张三");
		App.click(name.findViewById(R.id.btn_dialog_personal_change_name));
		assertEquals("昵称：张三", App.text(center, R.id.tv_personal_center_change_name));

		android.app.Dialog sex = open(center, R.id.ll_personal_center_change_sex);
		((RadioButton) sex.findViewById(R.id.rb_dialog_personal_change_sex_woman)).setChecked(true);
		App.click(sex.findViewById(R.id.btn_dialog_personal_change_sex));
		assertEquals("性别：女", App.text(center, R.id.tv_personal_center_change_sex));

		android.app.Dialog birthday = open(center, R.id.ll_personal_center_change_birthday);
		View month = birthday.findViewById(R.id.wheel_dialog_personal_change_birthday_month);
		// Drags the month wheel up by two thirds of its height; the test then expects March 1 of
		// the year 18 years before now.
		drag(month, month.getHeight() / 3 * 2);
		App.click(birthday.findViewById(R.id.btn_dialog_personal_change_birthday));
		// The expected year is worked out from the current year, so the assertion holds whenever
		// the test runs.
		String year = String.valueOf(java.time.Year.now().getValue() - 18);
		assertEquals("生日：" + year + "-03-01", App.text(center, R.id.tv_personal_center_change_birthday));

		android.app.Dialog email = open(center, R.id.ll_personal_center_change_email);
		((android.widget.EditText) email.findViewById(R.id.et_dialog_personal_change_email)).setText("zhang@example.com");
		App.click(email.findViewById(R.id.btn_dialog_personal_change_email));
		assertEquals("邮箱：zhang@example.com", App.text(center, R.id.tv_personal_center_change_email));

		// The password change must report 信息修改成功, and the final login with secret2 confirms that
		// the change reached the shop.
		changePassword(center, "secret1", "secret2");
		assertEquals("信息修改成功", App.toast());
		// Reads the user back from the shop and joins name, sex, birthday and email with commas so
		// that one assertion checks they all arrived.
		JSONObject user = shop.users(new JSONObject().put("user_id", SDK.getInstance().getUid())).getJSONObject("users");
		assertEquals("张三,2," + year + "-03-01,zhang@example.com", user.getString("full_name") + "," + user.getString("sex") + ","
				+ user.getString("birthday") + "," + user.getString("email"));
		App.login(PHONE, "secret2");
	}

	private static void changePassword(Activity center, String old, String password) {
		// Fills the old password and puts the same value in both new-password fields before
		// submitting.
		android.app.Dialog dialog = open(center, R.id.ll_personal_center_change_psw);
		((android.widget.EditText) dialog.findViewById(R.id.et_dialog_personal_change_psw_origon)).setText(old);
		((android.widget.EditText) dialog.findViewById(R.id.et_dialog_personal_change_psw_new)).setText(password);
		((android.widget.EditText) dialog.findViewById(R.id.et_dialog_personal_change_psw_new_confirm)).setText(password);
		App.click(dialog.findViewById(R.id.btn_dialog_personal_change_psw));
	}

	/** Drags the view upwards by dy pixels. */
	private static void drag(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		// Starts on the bottom pixel row at mid-width, so a drag of up to the full height stays
		// inside the view.
		int x = view.getWidth() / 2, y = view.getHeight() - 1;
		// Down, move and up events 50 ms apart make one upward drag of dy.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - dy, 0));
	}

	@Test
	public void personalCentreRestoredWithoutTheUserShowsTheProfile() throws Exception {
		shopWithUser();
		App.main();
		App.login(PHONE, "secret1");
		// A new process restoring this screen has the stored uid and nothing in memory.
		SDK.getInstance().setUser(null);
		SDK.getInstance().setUid(null);
		// Only the stored uid is left, yet the screen still shows the profile; saving a change
		// must then report 用户不存在，请重新登录.
		PersonalCenterActivity center = App.start(PersonalCenterActivity.class, null);
		assertEquals("性别：男", App.text(center, R.id.tv_personal_center_change_sex));

		android.app.Dialog sex = open(center, R.id.ll_personal_center_change_sex);
		((RadioButton) sex.findViewById(R.id.rb_dialog_personal_change_sex_woman)).setChecked(true);
		App.click(sex.findViewById(R.id.btn_dialog_personal_change_sex));
		assertEquals("用户不存在，请重新登录", App.toast());
	}

	@Test
	public void logOutForgetsTheUserAndTheNextStartStaysLoggedOut() throws Exception {
		shopWithUser();
		App.main();
		App.login(PHONE, "secret1");
		PersonalCenterActivity center = App.start(PersonalCenterActivity.class, null);
		android.app.Dialog exit = open(center, R.id.btn_personal_center_exit);
		// Confirming the exit dialog must finish the centre, clear SDK's login and remove the
		// stored phone and password, so the next start through LoadingActivity stays logged out.
		App.click(exit.findViewById(R.id.btn_dialog_exit_count_yes));

		assertTrue(center.isFinishing());
		assertFalse(SDK.getInstance().isLogin());
		assertNull(prefs().getString("phone", null));
		assertNull(prefs().getString("password", null));
		App.start(LoadingActivity.class, null);
		App.next(MainFragmentActivity.class);
		assertFalse(SDK.getInstance().isLogin());
	}

	@Test
	public void changePhoneNumberReturnsAValidNumberOnly() throws Exception {
		App.shop();
		PhoneNumberChangeActivity change = App.start(PhoneNumberChangeActivity.class, null);
		// This screen has no lrt_go_back view.
		assertNull(change.findViewById(R.id.lrt_go_back));
		App.type(change, R.id.et_phone_number_change, "13912345678");
		App.click(change, R.id.btn_phone_number_change);
		// An 11-digit number returns result code 999 with the number under phone_number; ten
		// digits only show a toast and keep the screen open.
		assertEquals(999, shadowOf(change).getResultCode());
		assertEquals("13912345678", shadowOf(change).getResultIntent().getStringExtra("phone_number"));

		PhoneNumberChangeActivity wrong = App.start(PhoneNumberChangeActivity.class, null);
		App.type(wrong, R.id.et_phone_number_change, "1391234567");
		App.click(wrong, R.id.btn_phone_number_change);
		assertEquals("请确认输入的是连续的11位电话号码", App.toast());
		assertFalse(wrong.isFinishing());
	}

	@Test
	public void registerRefusesAWrongCodeAKnownPhoneAndABadNumber() throws Exception {
		Shop shop = shopWithUser();
		RegisterActivity register = App.start(RegisterActivity.class, null);
		// This number is refused with a toast, and the shop records no code for it.
		App.type(register, R.id.reg_phone_num_ET, "23800000002");
		App.click(register, R.id.bw_countDownBtn);
		assertEquals("手机号输入错误", App.toast());
		assertNull(shop.lastCode("23800000002", "0"));

		App.type(register, R.id.reg_phone_num_ET, PHONE);
		App.click(register, R.id.bw_countDownBtn);
		assertEquals("该手机号已注册", App.toast());

		App.type(register, R.id.reg_phone_num_ET, "13800000002");
		// A sendsms reply of {} makes the send fail, and the button must show its original text
		// again.
		shop.faults.put("sendsms", "{}");
		App.click(register, R.id.bw_countDownBtn);
		assertEquals("网络错误", App.toast());
		assertEquals("获取验证码", App.text(register, R.id.bw_countDownBtn));
		shop.faults.clear();
		App.click(register, R.id.bw_countDownBtn);
		String code = shop.lastCode("13800000002", "0");
		// Types whichever of two fixed codes differs from the real one, so the typed code is
		// always wrong.
		App.type(register, R.id.reg_verify_code_ET, code.equals("123456") ? "654321" : "123456");
		App.type(register, R.id.reg_password_ET, "secret1");
		App.click(register, R.id.lrt_reg_submit);
		assertEquals("验证码错误", App.toast());
		// A reg reply with an empty result object must show 网络错误 and leave the screen open.
		shop.faults.put("reg", "{\"result\":{}}");
		App.click(register, R.id.lrt_reg_submit);
		assertEquals("网络错误", App.toast());
		assertFalse(register.isFinishing());
	}

	@Test
	public void loginRefusesAWrongPasswordEmptyFieldsAndServerErrors() throws Exception {
		Shop shop = shopWithUser();
		LoginActivity login = App.start(LoginActivity.class, null);
		// Each check fires before the next field is filled: empty phone, then empty password, then
		// a wrong password.
		App.click(login, R.id.lrt_login_submit);
		assertEquals("手机号不能为空", App.toast());
		App.type(login, R.id.login_phone_num_ET, PHONE);
		App.click(login, R.id.lrt_login_submit);
		assertEquals("密码不能为空", App.toast());
		App.type(login, R.id.login_password_ET, "wrong1");
		App.click(login, R.id.lrt_login_submit);
		assertEquals("手机号或密码错误", App.toast());
		assertFalse(SDK.getInstance().isLogin());

		// More failed replies than the shared client keeps connections for, then a good one.
		App.type(login, R.id.login_password_ET, "secret1");
		shop.faults.put("login", 500);
		// Each of the three 500 replies must toast 网络错误, and the click after the faults are
		// cleared must log in.
		for (int i = 0; i < 3; i++) {
			App.click(login, R.id.lrt_login_submit);
			assertEquals("网络错误", App.toast());
		}
		shop.faults.clear();
		App.click(login, R.id.lrt_login_submit);
		assertTrue(SDK.getInstance().isLogin());
	}

	@Test
	public void findPasswordRefusesAWrongCodeAndMismatchedPasswords() throws Exception {
		Shop shop = shopWithUser();
		FindPasswordActivity find = App.start(FindPasswordActivity.class, null);
		App.type(find, R.id.et_lrt_find_psw_phone, PHONE);
		App.click(find, R.id.bw_countDownBtn);
		String code = shop.lastCode(PHONE, "1");
		// Uses the same two-code pick so that the typed code never matches.
		App.type(find, R.id.et_lrt_find_psw_code, code.equals("123456") ? "654321" : "123456");
		App.click(find, R.id.lrt_findpassword_next_step);
		assertEquals("验证码不正确", App.toast());

		// Starts the reset screen directly with the code and user_name extras, so only its
		// mismatch check is exercised.
		Intent intent = new Intent(find, ResetPSWActivity.class).putExtra("code", code).putExtra("user_name", PHONE);
		ResetPSWActivity reset = App.start(ResetPSWActivity.class, intent);
		App.type(reset, R.id.et_lrt_reset_psw_psw, "newpass");
		// newpas is one letter short of newpass, so the two fields differ.
		App.type(reset, R.id.et_lrt_reset_psw_cofirm_psw, "newpas");
		App.click(reset, R.id.btn_lrt_reset_psw_complete);
		assertEquals("请确认两次输入的密码一致,且不为空", App.toast());
	}

	@Test
	public void personalCentreRefusesAWrongOldPassword() throws Exception {
		shopWithUser();
		App.main();
		App.login(PHONE, "secret1");
		PersonalCenterActivity center = App.start(PersonalCenterActivity.class, null);
		// A wrong old password must be refused with 原密码错误.
		changePassword(center, "secret9", "secret2");
		assertEquals("原密码错误", App.toast());
	}
}
