/*
 * Drives the settings-related screens against the in-process shop, reaching them through
 * settings(), which taps the Me tab and then the settings icon on the main screen. Each test calls
 * App.shop() before App.main(), because the shop's public version field decides what the main
 * screen does at start and what a later update check does. Screens are read back through App.next,
 * App.dialog, App.toast and the Robolectric shadows of started intents and alert dialogs.
 */
package com.nordelix.soyaosong;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.nordelix.soyaosong.activity.ComplaintsActivity;
import com.nordelix.soyaosong.activity.HelpCenterActivity;
import com.nordelix.soyaosong.activity.HelpCenterItemActivity;
import com.nordelix.soyaosong.activity.MainFragmentActivity;
import com.nordelix.soyaosong.activity.ServiceActivity;
import com.nordelix.soyaosong.activity.SetUpActivity;
import com.nordelix.soyaosong.manager.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import backend.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, the update check and download, the hotline, the help centre, complaints, the
 * service terms and the double back to exit, each run from its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** The settings screen, from the Me tab's settings icon. */
	static SetUpActivity settings(MainFragmentActivity main) {
		// The Me tab is tapped before the settings icon, and App.next then returns the
		// SetUpActivity that the second click started.
		App.click(main, R.id.lrt_main_tag_me_LL);
		App.click(main, R.id.lrt_set);
		return App.next(SetUpActivity.class);
	}

	@Test
	public void notificationSwitchFlipsTheStoredFlagAndItsIcon() throws Exception {
		App.shop();
		SetUpActivity settings = settings(App.main());
		ImageView icon = (ImageView) settings.findViewById(R.id.iv_setup_notifaication_close);
		// Each tap flips the "notify" preference, stored as the text "true" or "false", and swaps
		// the icon. From a fresh start the first tap turns it on and the second turns it back off.
		App.click(icon);
		assertEquals("true", PreferencesManager.initialize(settings).getString("notify", null));
		assertEquals(R.drawable.lrt_setup_notification_open, CatalogueTest.resource(icon.getDrawable()));
		App.click(icon);
		assertEquals("false", PreferencesManager.initialize(settings).getString("notify", null));
		assertEquals(R.drawable.lrt_setup_notification_close, CatalogueTest.resource(icon.getDrawable()));
	}

	@Test
	public void updateCheckDownloadsANewerVersionAndSaysWhenThereIsNone() throws Exception {
		Shop shop = App.shop();
		MainFragmentActivity main = App.main();
		// No dialog appears at start, because the shop's version begins equal to
		// APPConfig.VERSION. For the same reason the first manual check ends in the toast instead
		// of a dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		SetUpActivity settings = settings(main);
		App.click(settings, R.id.setup_update);
		assertEquals("已是最新版本", App.toast());

		// Raising the shop's version above the app's makes the next check offer a download. The
		// shop's version reply points at a URL ending in soyaosong-1.3.6.apk.
		shop.version = "1.3.6";
		App.click(settings, R.id.setup_update);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// Accepting downloads the package into APPConfig.UPDATE_APK_TEMP_DIR on external storage,
		// then starts a view intent with the APK MIME type. The saved file's bytes are checked
		// against the exact text expected for that URL path.
		App.click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
		Intent install = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), APPConfig.UPDATE_APK_TEMP_DIR), apk.getParentFile());
		assertEquals("update package /soyaosong-1.3.6.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void startAsksToUpdateOnlyWhenTheShopHasANewerVersion() throws Exception {
		// Raised before App.main(), so the check made while the main screen starts finds the newer
		// version and shows the dialog, whose title carries that version.
		App.shop().version = "1.4.0";
		App.main();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals("发现新版本1.4.0", shadowOf(ask).getTitle().toString());
	}

	@Test
	public void hotlineDialogCallsTheHotlineOrCloses() throws Exception {
		App.shop();
		MainFragmentActivity main = App.main();
		SetUpActivity settings = settings(main);
		// The hotline row opens a custom dialog. Its yes button starts an ACTION_CALL to the
		// phone_number resource and closes the dialog.
		App.click(settings, R.id.ll_setup_phone);
		android.app.Dialog dialog = App.dialog();
		App.click(dialog.findViewById(R.id.btn_hot_line_dialog_yes));
		Intent call = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + main.getString(R.string.phone_number), call.getDataString());
		assertFalse(dialog.isShowing());

		// The dialog is opened again and closed with no. A null next started activity shows that
		// nothing was started after the first call intent was taken.
		App.click(settings, R.id.ll_setup_phone);
		App.click(App.dialog().findViewById(R.id.btn_hot_line_dialog_no));
		assertFalse(App.dialog().isShowing());
		assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
	}

	@Test
	public void helpCentreOpensEachTopicWithItsTitleAndText() throws Exception {
		App.shop();
		SetUpActivity settings = settings(App.main());
		App.click(settings, R.id.setup_help_center);
		HelpCenterActivity help = App.next(HelpCenterActivity.class);
		// rows and strings are parallel arrays: row i must open a topic whose title and text are
		// strings[i]. A 0 in the text column marks the topic expected to show empty text.
		int[] rows = { R.id.tv_lrt_helpcenter_free_reg, R.id.tv_lrt_helpcenter_deliver_flow, R.id.tv_lrt_helpcenter_exemption_regulations,
				R.id.tv_lrt_helpcenter_deliver_style, R.id.tv_lrt_helpcenter_Acceptance_inspection, R.id.tv_lrt_helpcenter_deliver_time,
				R.id.tv_lrt_helpcenter_deliver_area, R.id.tv_lrt_helpcenter_exchange, R.id.tv_lrt_helpcenter_secret_safe,
				R.id.tv_lrt_helpcenter_invoice };
		int[][] strings = { { R.string.fred_reg_title, R.string.fred_reg }, { R.string.send_medicine_title, 0 },
				{ R.string.exemptionregulations_title, R.string.exemptionregulations }, { R.string.deliverstyle_title, R.string.deliverstyle },
				{ R.string.Acceptanceinspection_title, R.string.Acceptanceinspection }, { R.string.delivertime_title, R.string.delivertime },
				{ R.string.area_title, R.string.area }, { R.string.exchange_title, R.string.exchange },
				{ R.string.secretandsafe_title, R.string.secretandsafe }, { R.string.invoice_title, R.string.invoice } };
		for (int i = 0; i < rows.length; i++) {
			App.click(help, rows[i]);
			HelpCenterItemActivity item = App.next(HelpCenterItemActivity.class);
			assertEquals(help.getString(strings[i][0]), App.text(item, R.id.tv_lrt_helpcenter_content_title));
			assertEquals(strings[i][1] == 0 ? "" : help.getString(strings[i][1]), App.text(item, R.id.tv_lrt_helpcenter_content_content));
			// The first picture shows only for topics 0 and 1, and the second only for topic 1.
			// For example, i = 1 expects both pictures and i = 5 expects neither.
			assertEquals(i < 2, item.findViewById(R.id.iv_lrt_helpcenter_content_pic).isShown());
			assertEquals(i == 1, item.findViewById(R.id.iv_lrt_helpcenter_content_pic_2).isShown());
			// Back finishes the item screen, so the next row is clicked on the help centre again.
			App.click(item, R.id.lrt_go_back);
			assertTrue(item.isFinishing());
		}
	}

	@Test
	public void complaintsAndServiceTermsShowTheirTextAndGoBack() throws Exception {
		App.shop();
		SetUpActivity settings = settings(App.main());
		App.click(settings, R.id.setup_complaints);
		ComplaintsActivity complaints = App.next(ComplaintsActivity.class);
		// App.texts gathers text from the whole window, so the hotline number only has to appear
		// somewhere on the complaints screen.
		assertTrue(App.texts(complaints.getWindow().getDecorView()).contains(complaints.getString(R.string.phone_number)));
		App.click(complaints, R.id.lrt_go_back);
		assertTrue(complaints.isFinishing());

		App.click(settings, R.id.setup_service_protol);
		ServiceActivity service = App.next(ServiceActivity.class);
		assertTrue(App.texts(service.getWindow().getDecorView()).contains(service.getString(R.string.service)));
		App.click(service, R.id.lrt_go_back);
		assertTrue(service.isFinishing());
	}

	@Test
	public void backTwiceWithinTwoSecondsEndsTheApp() throws Exception {
		App.shop();
		MainFragmentActivity main = App.main();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出", App.toast());
		// The app measures the two seconds on the wall clock.
		Thread.sleep(2100);
		// Clearing the toasts means the assertion below can pass only on a toast shown by the
		// second press. Because more than two seconds have passed, that press counts as a new
		// first press.
		ShadowToast.reset();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出", App.toast());
		assertFalse(main.isFinishing());

		// The third press comes within two seconds of the second, so the app calls System.exit(0).
		// This manager allows every permission but refuses exit, turning the call into a
		// SecurityException that carries the status and keeps the test JVM alive. The previous
		// manager is restored in finally.
		SecurityManager keep = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("the app did not end");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(keep);
		}
		// The activity is already finishing even though exit was refused, so finish runs before
		// the exit call.
		assertTrue(main.isFinishing());
	}
}
