package com.nordelix.soyaosong;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nordelix.soyaosong.activity.LoginActivity;
import com.nordelix.soyaosong.activity.MainFragmentActivity;
import com.nordelix.soyaosong.activity.WelcomeActivity;
import com.nordelix.soyaosong.adapter.BoxProductAdapter;
import com.nordelix.soyaosong.db.DBManager;
import com.nordelix.soyaosong.manager.PreferencesManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.Shop;
import backend.ShopServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: a fresh shop and app state, waiting for the app's background work, and following
 * the screens that the app starts.
 */
public class App {
	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	/** The app's AsyncTasks that have not finished their background work. */
	private static final AtomicInteger running = new AtomicInteger();
	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	/**
	 * Starts the shop stand-in (once) with fresh data, and gives the app a first start: no stored
	 * preferences, no user, an empty box.
	 */
	public static Shop shop() throws Exception {
		Shop shop = ShopServer.start().reset();
		controllers.clear();
		Application app = RuntimeEnvironment.getApplication();
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			POOL.execute(() -> {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
		PreferencesManager.initialize(app).edit().clear().commit();
		SDK.getInstance().setUser(null);
		SDK.getInstance().setUid(null);
		SDK.getInstance().setCartCount(0);
		BoxProductAdapter.getIsSelected().clear();
		DBManager.close();
		DBManager.init(app);
		return shop;
	}

	/**
	 * Runs the main thread's due work until the condition holds, giving background threads time.
	 */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.nanoTime() + 20_000_000_000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end) {
				fail("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until the app's background tasks are done, leaving their results queued on the main
	 * thread.
	 */
	public static void background() {
		long end = System.nanoTime() + 20_000_000_000L;
		while (running.get() > 0) {
			if (System.nanoTime() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Waits until the app's background tasks are done and their results handled.
	 */
	public static void settle() {
		waitUntil(() -> running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/**
	 * The first start's way to the main screen: the city screen, a tap on 石家庄.
	 */
	public static MainFragmentActivity main() {
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		click(welcome, R.id.welcome_city_sjz);
		return next(MainFragmentActivity.class);
	}

	/**
	 * Logs in on the login screen and waits for the box sync that follows.
	 */
	public static void login(String phone, String password) {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.login_phone_num_ET, phone);
		type(login, R.id.login_password_ET, password);
		click(login, R.id.lrt_login_submit);
		assertTrue(toast(), SDK.getInstance().isLogin());
	}

	/**
	 * Hands the result that the child screen set to the screen that started it for a result.
	 */
	public static void result(Activity child, Activity parent) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle();
	}

	public static android.app.Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Waits for the app to start the given screen, then creates and shows it from that intent.
	 */
	public static <T extends Activity> T next(Class<T> screen) {
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertTrue("started " + started[0], started[0].getComponent().getClassName().equals(screen.getName()));
		return start(screen, started[0]);
	}

	/**
	 * Creates and shows the screen, as the system does for the intent.
	 */
	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		controllers.put(controller.get(), controller);
		settle();
		return controller.get();
	}

	/**
	 * The screen comes to the front again, as when the screen above it closes.
	 */
	public static void resume(Activity screen) {
		controllers.get(screen).pause().resume();
		settle();
	}

	/**
	 * The text of the latest toast.
	 */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static void click(Activity screen, int id) {
		click(screen.findViewById(id));
	}

	/** Taps the row at the position of a list or grid. */
	public static void clickItem(android.widget.AdapterView<?> list, int position) {
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		settle();
	}

	public static void click(View view) {
		assertTrue(view.isShown());
		view.performClick();
		settle();
	}

	/**
	 * The texts shown in the tree, in order.
	 */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
