package com.nordelix.soyaosong;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordelix.soyaosong.adapter.BoxProductAdapter;
import com.nordelix.soyaosong.db.DBManager;
import com.nordelix.soyaosong.manager.PreferencesManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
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

	/**
	 * Starts the shop stand-in (once) with fresh data, and gives the app a first start: no stored
	 * preferences, no user, an empty box.
	 */
	public static Shop shop() throws Exception {
		Shop shop = ShopServer.start().reset();
		Application app = RuntimeEnvironment.getApplication();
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
	 * Waits for the app to start the given screen, then creates and shows it from that intent.
	 */
	public static <T extends Activity> T next(Class<T> screen) {
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertTrue("started " + started[0], started[0].getComponent().getClassName().equals(screen.getName()));
		return Robolectric.buildActivity(screen, started[0]).setup().get();
	}

	/**
	 * The text of the latest toast.
	 */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static void click(Activity screen, int id) {
		assertTrue(screen.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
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
