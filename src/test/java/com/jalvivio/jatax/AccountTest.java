/*
 * Drives the login, registration, password and upgrade screens end to end under Robolectric,
 * against a TaxService started fresh for each test and stopped after it. The tests check toasts,
 * screen state, AppState and what the server recorded, such as the last SMS sent to a mobile or
 * the captcha issued to a session. Each test clears the login in AppState first, because that
 * shared instance can carry state from one test into the next. Helpers wrap the repeated steps:
 * enter submits a login, refused asserts that a screen turns input away locally, and
 * countsDownOncePerSecond checks the code button's countdown speed.
 */
package com.jalvivio.jatax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.jalvivio.jatax.common.AppState;

import taxservice.TaxService;

/** Account jobs: log in, register, forgotten password, change password, log out, enterprise upgrade. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private TaxService server;

	@Before
	public void startServer() {
		server = TaxService.start();
		// AppState.getInstance() returns shared state, which an earlier test may have left logged
		// in.
		AppState.getInstance().setLoginInfo(null);
		AppState.getInstance().setDisplayName(null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Types and taps on an open login screen and waits for the answer. */
	private static void enter(LoginActivity login, String name, String password) {
		// Clearing toasts first makes toastText report this attempt's answer and not an older one.
		ShadowToast.reset();
		Phone.type(login, R.id.login_et_account, name);
		Phone.type(login, R.id.login_et_passwd, password);
		Phone.tap(login, R.id.login_btn_enter);
		Phone.settle();
	}

	private String smsCode(String mobile) {
		// Takes the first run of six digits in the last SMS the server recorded for that mobile;
		// assertTrue fails the test if there is none.
		Matcher m = Pattern.compile("(\\d{6})").matcher(server.lastSms(mobile));
		assertTrue(m.find());
		return m.group(1);
	}

	private static String toastText() {
		// String.valueOf turns a missing toast into the text "null", so a comparison fails with a
		// message instead of throwing.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logInFromTheMenuFillsTheHeaderAndKeepsTheName() {
		MainActivity main = StartApp.launch();
		LoginActivity login = StartApp.openItem(main, "用户登录");
		assertEquals("用户登录", Phone.text(login, R.id.head_title));
		((android.widget.CheckBox) login.findViewById(R.id.login_cb_save_account)).setChecked(true);
		enter(login, "zhangsan01", "zs123456");
		Phone.toast("登录成功,张三");
		// A successful login closes the login screen and fills the main screen's header from the
		// account the server returns.
		assertTrue(login.isFinishing());
		assertEquals("13800000001", AppState.getInstance().getLoginInfo().getMobile());
		assertEquals("个人用户", Phone.text(main, R.id.user));
		assertEquals("张三", Phone.text(main, R.id.userinfo));
		assertEquals("ID：10001", Phone.text(main, R.id.userId));
		assertEquals("zhangsan01", RuntimeEnvironment.getApplication()
				.getSharedPreferences("APP_DATA_INFO", Context.MODE_PRIVATE).getString("LOGIN_NAME", null));
	}

	/** A check of the screen refuses the input with its toast and sends nothing. */
	private static void refused(Activity screen, int button, String expected) {
		ShadowToast.reset();
		Phone.tap(screen, button);
		assertEquals(expected, toastText());
		// A showing LoadingDialog would mean a request went out. The check passes if there is no
		// dialog of that kind, or if it is hidden.
		assertTrue(!(ShadowDialog.getLatestDialog() instanceof com.jalvivio.jatax.view.LoadingDialog)
				|| !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void loginChecksItsInputAndAsksForTheSessionsCaptchaAfterFailures() {
		LoginActivity login = Phone.open(LoginActivity.class);
		Phone.type(login, R.id.login_et_account, "zhangsan01");
		Phone.type(login, R.id.login_et_passwd, "   ");
		refused(login, R.id.login_btn_enter, "账号和密码不能为空");
		// Three wrong passwords leave the captcha row hidden; the fourth attempt brings it up,
		// even with the right password.
		for (int i = 0; i < 3; i++) {
			enter(login, "zhangsan01", "wrong123");
			assertEquals("登录失败：用户名或密码错误", toastText());
		}
		View row = login.findViewById(R.id.login_ll_captcha);
		assertEquals(View.GONE, row.getVisibility());
		// the fourth try is answered 550: the row shows captcha.jpg, fetched in this session by its cookie
		enter(login, "zhangsan01", "zs123456");
		assertEquals(View.VISIBLE, row.getVisibility());
		String session = AppState.getInstance().getSessionId();
		ImageView image = (ImageView) login.findViewById(R.id.login_imgv_captcha);
		// The image arrives asynchronously, so the test waits until the server has issued a code
		// for this session id and the view has a drawable.
		Phone.waitFor("the captcha image", () -> server.captchaOf(session) != null && image.getDrawable() != null);
		assertEquals(80, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		Phone.type(login, R.id.login_et_captcha, "AB");
		// A two-character code is refused on the screen; a four-character wrong code reaches the
		// server, which rejects it and leaves no login.
		refused(login, R.id.login_btn_enter, "请输入正确的验证码");
		Phone.type(login, R.id.login_et_captcha, "0000");
		enter(login, "zhangsan01", "zs123456");
		assertEquals("登录失败：验证码错误", toastText());
		assertNull(AppState.getInstance().getLoginInfo());
		// a tap on the image fetches a new one, whose code lets the right password in
		Phone.tap(login, R.id.login_imgv_captcha);
		Phone.waitFor("a new captcha", () -> server.captchaOf(session) != null);
		// The code is typed in lower case, so a successful login here shows that its case does not
		// matter.
		Phone.type(login, R.id.login_et_captcha, server.captchaOf(session).toLowerCase());
		enter(login, "zhangsan01", "zs123456");
		assertEquals("10001", AppState.getInstance().getLoginInfo().getId());
	}

	@Test
	public void registerPersonalWithSmsCodeThenLogIn() {
		LoginActivity login = Phone.open(LoginActivity.class);
		Phone.tap(login, R.id.login_btn_register);
		RegisteActivity reg = Phone.follow(login);
		Phone.type(reg, R.id.registe_et_account, "zhaoliu01");
		Phone.type(reg, R.id.registe_et_passwd, "zl123456");
		Phone.type(reg, R.id.registe_et_passwd2, "zl123456");
		Phone.type(reg, R.id.registe_et_moblie, "13800000099");
		// After the send toast, the button label turns into a countdown in seconds, and the button
		// is no longer clickable.
		Phone.tap(reg, R.id.registe_btn_getcaptcha);
		Phone.toast("验证码已发送");
		Phone.waitFor("the countdown", () -> Phone.text(reg, R.id.registe_btn_getcaptcha).matches("\\d+秒"));
		assertTrue(!reg.findViewById(R.id.registe_btn_getcaptcha).isClickable());
		// The code is read back from the server's SMS record for the new mobile.
		Phone.type(reg, R.id.registe_et_captcha, smsCode("13800000099"));
		Phone.tap(reg, R.id.registe_btn_ok);
		Phone.toast("注册成功（zhaoliu01）");
		assertTrue(reg.isFinishing());
		// Logging in with the new account shows that registration stored the name, password, type
		// and mobile.
		StartApp.logIn("zhaoliu01", "zl123456");
		assertEquals("个人用户", AppState.getInstance().getLoginInfo().getDescription());
		assertEquals("13800000099", AppState.getInstance().getLoginInfo().getMobile());
	}

	@Test
	public void registerEnterpriseAfterTheTaxpayerIdCheck() {
		RegisteActivity reg = Phone.open(RegisteActivity.class);
		Phone.tap(reg, R.id.registe_rl_type);
		// The account type is picked from a popup. Robolectric keeps the latest PopupWindow, so
		// its enterprise entry is clicked directly.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.registe_pop_tv_enterprise).performClick();
		Phone.waitFor("the enterprise form", () -> reg.findViewById(R.id.registe_rl_nsrsbh).getVisibility() == View.VISIBLE);
		assertEquals("企业账户", Phone.text(reg, R.id.registe_tv_type));
		Phone.type(reg, R.id.registe_et_nsrsbh, "310106000000009");
		Phone.tap(reg, R.id.registe_btn_check_nsrsbh);
		// The first taxpayer id is unknown to the server and only produces a toast; the form is
		// then filled with a known id.
		Phone.toast("纳税人识别号无效：未找到纳税人识别号310106000000009对应的企业");
		Phone.type(reg, R.id.registe_et_account, "qiye0002");
		Phone.type(reg, R.id.registe_et_passwd, "qy654321");
		Phone.type(reg, R.id.registe_et_passwd2, "qy654321");
		Phone.type(reg, R.id.registe_et_nsrsbh, "310106000000002");
		Phone.tap(reg, R.id.registe_btn_ok);
		Phone.toast("注册成功（qiye0002）");
		// The enterprise name shown after registering is the one the server holds for that id, and
		// it also becomes the login's description.
		assertEquals("上海示范餐饮管理有限公司", Phone.text(reg, R.id.registe_tv_enterprisename));
		StartApp.logIn("qiye0002", "qy654321");
		assertEquals("上海示范餐饮管理有限公司", AppState.getInstance().getLoginInfo().getDescription());
	}

	@Test
	public void registerChecksItsInputAndRefusesATakenName() {
		RegisteActivity reg = Phone.open(RegisteActivity.class);
		Phone.type(reg, R.id.registe_et_account, "abc");
		// The refusals fix one field at a time, which shows the order of the checks: account
		// length, password length, matching passwords, 11-digit mobile, 6-digit code.
		refused(reg, R.id.registe_btn_ok, "账号长度应为6-16位");
		Phone.type(reg, R.id.registe_et_account, "zhangsan01");
		Phone.type(reg, R.id.registe_et_passwd, "12345");
		refused(reg, R.id.registe_btn_ok, "密码长度应为6-16位");
		Phone.type(reg, R.id.registe_et_passwd, "123456");
		Phone.type(reg, R.id.registe_et_passwd2, "123457");
		refused(reg, R.id.registe_btn_ok, "两次输入的密码不一致");
		Phone.type(reg, R.id.registe_et_passwd2, "123456");
		Phone.type(reg, R.id.registe_et_moblie, "1380000");
		refused(reg, R.id.registe_btn_ok, "请输入11位手机号码");
		// The code button checks the mobile on its own as well.
		refused(reg, R.id.registe_btn_getcaptcha, "请输入11位手机号码");
		Phone.type(reg, R.id.registe_et_moblie, "13800000098");
		Phone.type(reg, R.id.registe_et_captcha, "12345");
		refused(reg, R.id.registe_btn_ok, "请输入6位短信验证码");
		// With the mobile and code emptied, the tap gets past the checks above and goes to the
		// server.
		Phone.type(reg, R.id.registe_et_moblie, "");
		Phone.type(reg, R.id.registe_et_captcha, "");
		// the name is checked before registering: a taken one stops there
		Phone.tap(reg, R.id.registe_btn_ok);
		Phone.toast("用户名不可用：该用户名已被注册");
		// A taken name keeps the screen open.
		assertTrue(!reg.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetByTheCodeSentToTheUsersMobile() {
		LoginActivity login = Phone.open(LoginActivity.class);
		Phone.tap(login, R.id.btn_forget_password);
		ForgetPasswordActivity forget = Phone.follow(login);
		Phone.type(forget, R.id.et_account, "zhangsan01");
		Phone.type(forget, R.id.et_moblie, "13800000001");
		Phone.tap(forget, R.id.btn_getcaptcha);
		Phone.toast("验证码已发送");
		// The code is read from the SMS sent to the account's registered mobile.
		String code = smsCode("13800000001");
		Phone.type(forget, R.id.et_captcha, code);
		Phone.type(forget, R.id.et_passwd, "zs654321");
		Phone.type(forget, R.id.et_passwd2, "zs654321");
		Phone.tap(forget, R.id.btn_amend);
		Phone.toast("密码修改成功");
		assertTrue(forget.isFinishing());
		// the code counts once
		ForgetPasswordActivity again = Phone.open(ForgetPasswordActivity.class);
		// The second screen gets every field copied from the finished one, so it sends the same
		// code, which has already been used.
		for (int field : new int[] {R.id.et_account, R.id.et_moblie, R.id.et_captcha, R.id.et_passwd, R.id.et_passwd2}) {
			Phone.type(again, field, Phone.text(forget, field));
		}
		ShadowToast.reset();
		Phone.tap(again, R.id.btn_amend);
		Phone.toast("密码修改失败：短信验证码错误或已失效");
		// The old password no longer logs in, and the new one does.
		enter(Phone.open(LoginActivity.class), "zhangsan01", "zs123456");
		assertEquals("登录失败：用户名或密码错误", toastText());
		StartApp.logIn("zhangsan01", "zs654321");
	}

	/** The code button tapped twice before the first code's reply (a wait between cancelled with the back key): the countdown still goes down once a second. */
	private static void countsDownOncePerSecond(View button) throws InterruptedException {
		// start is taken before the first tap, so the elapsed time also covers both requests.
		long start = System.currentTimeMillis();
		ShadowToast.reset();
		button.performClick();
		// Cancelling the loading dialog, as the back key would, frees the button for a second tap
		// before the first reply arrives.
		if (ShadowDialog.getLatestDialog() instanceof com.jalvivio.jatax.view.LoadingDialog) {
			ShadowDialog.getLatestDialog().cancel();
		}
		button.performClick();
		// Two toasts mean both requests were answered and each one could have started a countdown.
		Phone.waitFor("both codes sent", () -> ShadowToast.shownToastCount() == 2);
		Thread.sleep(3000);
		// Idling the main looper runs the countdown steps that fell due during the sleep.
		shadowOf(Looper.getMainLooper()).idle();
		// For example, a label of 57秒 gives 4 ticks against a bound of 5 after about 3 s. A label
		// falling two a second would be near 54秒, which gives 7 ticks and fails the check.
		int ticks = 61 - Integer.parseInt(Phone.text(button, button.getId()).replace("秒", ""));
		assertTrue(ticks + " ticks", ticks <= (System.currentTimeMillis() - start) / 1000 + 2);
	}

	@Test
	public void aCodeAskedForAgainCountsDownOncePerSecond() throws InterruptedException {
		ForgetPasswordActivity forget = Phone.open(ForgetPasswordActivity.class);
		Phone.type(forget, R.id.et_account, "zhangsan01");
		Phone.type(forget, R.id.et_moblie, "13800000001");
		// Each code screen gets the same check, each with its own mobile.
		countsDownOncePerSecond(forget.findViewById(R.id.btn_getcaptcha));
		RegisteActivity reg = Phone.open(RegisteActivity.class);
		Phone.type(reg, R.id.registe_et_moblie, "13800000097");
		countsDownOncePerSecond(reg.findViewById(R.id.registe_btn_getcaptcha));
	}

	@Test
	public void passwordScreensCheckTheirInput() {
		ForgetPasswordActivity forget = Phone.open(ForgetPasswordActivity.class);
		Phone.type(forget, R.id.et_account, "zhang");
		refused(forget, R.id.btn_getcaptcha, "账号长度应为6-16位");
		refused(forget, R.id.btn_amend, "账号长度应为6-16位");
		Phone.type(forget, R.id.et_account, "zhangsan01");
		Phone.type(forget, R.id.et_moblie, "138000000011");
		refused(forget, R.id.btn_getcaptcha, "请输入11位手机号码");
		refused(forget, R.id.btn_amend, "请输入11位手机号码");
		Phone.type(forget, R.id.et_moblie, "13800000001");
		Phone.type(forget, R.id.et_captcha, "12345");
		refused(forget, R.id.btn_amend, "请输入6位短信验证码");
		Phone.type(forget, R.id.et_captcha, "123456");
		refused(forget, R.id.btn_amend, "密码长度应为6-16位");
		Phone.type(forget, R.id.et_passwd, "zs654321");
		Phone.type(forget, R.id.et_passwd2, "zs654322");
		refused(forget, R.id.btn_amend, "两次输入的密码不一致");
		AmendPasswordActivity amend = Phone.open(AmendPasswordActivity.class);
		Phone.type(amend, R.id.amend_et_newpwd, "zs654321");
		refused(amend, R.id.amend_btn_ok, "密码长度应为6-16位");
		Phone.type(amend, R.id.amend_et_oldpwd, "zs123456");
		Phone.type(amend, R.id.amend_et_newpwd, "zs654");
		refused(amend, R.id.amend_btn_ok, "密码长度应为6-16位");
		Phone.type(amend, R.id.amend_et_newpwd, "zs654321");
		Phone.type(amend, R.id.amend_et_newpwd2, "zs654322");
		refused(amend, R.id.amend_btn_ok, "两次输入的密码不一致");
	}

	@Test
	public void changePasswordFromTheMenuInTheSession() {
		MainActivity main = StartApp.launch();
		StartApp.logIn("zhangsan01", "zs123456");
		AmendPasswordActivity amend = StartApp.openItem(main, "修改密码");
		assertEquals("修改密码", Phone.text(amend, R.id.head_title));
		Phone.type(amend, R.id.amend_et_oldpwd, "zs000000");
		Phone.type(amend, R.id.amend_et_newpwd, "zs654321");
		Phone.type(amend, R.id.amend_et_newpwd2, "zs654321");
		Phone.tap(amend, R.id.amend_btn_ok);
		Phone.toast("密码修改失败：原密码错误");
		Phone.type(amend, R.id.amend_et_oldpwd, "zs123456");
		Phone.tap(amend, R.id.amend_btn_ok);
		Phone.toast("密码修改成功");
		assertTrue(amend.isFinishing());
		StartApp.logIn("zhangsan01", "zs654321");
	}

	@Test
	public void logOutFromTheMenuEndsTheSession() {
		MainActivity main = StartApp.launch();
		StartApp.logIn("wangwu01", "ww123456");
		// While logged in, the login cell logs out instead of opening the login screen.
		StartApp.cell(main, "用户登录").performClick();
		Phone.toast("注销成功");
		assertNull(AppState.getInstance().getLoginInfo());
		// Logging out starts no screen.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("未登录", Phone.text(main, R.id.userinfo));
		assertEquals("", Phone.text(main, R.id.user));
		assertEquals("", Phone.text(main, R.id.userId));
		// the server has ended the session too: an enterprise query answers 401, which opens the login screen
		QyjbxxInfoActivity query = StartApp.openItem(main, "企业基本信息");
		Phone.settle();
		Phone.toast("请先登录");
		assertEquals(LoginActivity.class.getName(), Phone.nextStarted(query).getComponent().getClassName());
		// Without a login, the same cell starts the login screen.
		StartApp.cell(main, "用户登录").performClick();
		assertEquals(LoginActivity.class.getName(), Phone.nextStarted(main).getComponent().getClassName());
		// a log-out that fails says so, and the login and its header stay
		StartApp.logIn("wangwu01", "ww123456");
		// Stopping the server makes the log-out request fail. A new server is started and kept in
		// the field, so the After method stops that one.
		server.stop();
		StartApp.cell(main, "用户登录").performClick();
		Phone.toast("获取失败：网络异常，请稍后重试");
		server = TaxService.start();
		assertEquals("王五", AppState.getInstance().getLoginInfo().getNickname());
		assertEquals("王五", Phone.text(main, R.id.userinfo));
	}

	/** The upgrade dialog that the common handler opened on 403, waited for. */
	private static Dialog upgradeDialog() {
		// The dialog opens asynchronously after the 403, so the test waits for a showing dialog
		// that contains the upgrade radio group.
		Phone.waitFor("the upgrade dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_rg) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static void fill(Dialog dialog, int id, String text) {
		((android.widget.TextView) dialog.findViewById(id)).setText(text);
	}

	@Test
	public void personalUserUpgradesFromTheEnterpriseQueryAndItThenAnswers() {
		MainActivity main = StartApp.launch();
		StartApp.logIn("wangwu01", "ww123456");
		QyjbxxInfoActivity query = StartApp.openItem(main, "企业基本信息");
		Dialog dialog = upgradeDialog();
		// The mobile field is already filled in when the dialog opens.
		assertEquals("13800000003", Phone.text(dialog.findViewById(R.id.upgrade_et_mobile), R.id.upgrade_et_mobile));
		// The help link starts the help screen from the query activity, and the dialog can still
		// be used afterwards.
		dialog.findViewById(R.id.textView_help).performClick();
		HelpDetailsActivity help = Phone.follow(query);
		assertEquals("帮助", Phone.text(help, R.id.head_title));
		dialog.findViewById(R.id.upgrade_legal).performClick();
		// The code is asked for, and then checked, under a different mobile from the prefilled
		// one.
		fill(dialog, R.id.upgrade_et_mobile, "13700000021");
		ShadowToast.reset();
		dialog.findViewById(R.id.upgrade_btn_getsms).performClick();
		Phone.toast("验证码已发送");
		fill(dialog, R.id.upgrade_et_smscode, smsCode("13700000021"));
		dialog.findViewById(R.id.dialog_btn_ok).performClick();
		// OK closes the dialog, and the toast names the enterprise that is now bound.
		assertTrue(!dialog.isShowing());
		Phone.toast("升级成功，已绑定企业：上海示范餐饮管理有限公司");
		SzhdcxActivity taxes = StartApp.openItem(main, "税种核定查询");
		Phone.settle();
		// After the upgrade, the tax query that needed an enterprise answers, here with two rows.
		assertEquals(2, ((ListView) taxes.findViewById(R.id.szhdcx_listview)).getAdapter().getCount());
	}

	/** The code's countdown goes a second a second though the button was tapped twice, and stops with the dialog. */
	@Test
	public void upgradeCodeCountdownRunsOnceAndStopsWithTheDialog() throws InterruptedException {
		StartApp.logIn("wangwu01", "ww123456");
		Phone.open(QyjbxxInfoActivity.class);
		Dialog dialog = upgradeDialog();
		dialog.findViewById(R.id.upgrade_legal).performClick();
		fill(dialog, R.id.upgrade_et_mobile, "13700000021");
		View getCode = dialog.findViewById(R.id.upgrade_btn_getsms);
		countsDownOncePerSecond(getCode);
		// Cancel closes the dialog. A label that does not change over the next 1.5 s shows that
		// the countdown stopped with it.
		dialog.findViewById(R.id.dialog_btn_cancle).performClick();
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		String shown = Phone.text(getCode, R.id.upgrade_btn_getsms);
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, Phone.text(getCode, R.id.upgrade_btn_getsms));
	}

	@Test
	public void upgradeDialogRefusalsAndCancel() {
		StartApp.logIn("wangwu01", "ww123456");
		QyjbxxInfoActivity query = Phone.open(QyjbxxInfoActivity.class);
		Dialog dialog = upgradeDialog();
		ShadowToast.reset();
		dialog.findViewById(R.id.dialog_btn_ok).performClick();
		// OK with no identity picked is the first thing refused.
		assertEquals("请选择身份", toastText());
		dialog.findViewById(R.id.upgrade_finance).performClick();
		// Under upgrade_finance, asking for a code for the prefilled mobile is turned down by the
		// server.
		dialog.findViewById(R.id.upgrade_btn_getsms).performClick();
		Phone.toast("该手机号码不是任何企业登记的财务负责人手机号码");
		fill(dialog, R.id.upgrade_et_mobile, "13700000012");
		fill(dialog, R.id.upgrade_et_smscode, "123456");
		// A made-up code is rejected, and the query screen stays open.
		dialog.findViewById(R.id.dialog_btn_ok).performClick();
		Phone.toast("短信验证码错误或已失效");
		assertTrue(!query.isFinishing());
		// cancel (998) closes the dialog and leaves the screen as it is
		query = Phone.open(QyjbxxInfoActivity.class);
		dialog = upgradeDialog();
		ShadowToast.reset();
		dialog.findViewById(R.id.dialog_btn_cancle).performClick();
		// The test waits for the dialog to close, then checks that no toast at all was shown.
		Phone.waitFor("the dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(!query.isFinishing());
	}
}
