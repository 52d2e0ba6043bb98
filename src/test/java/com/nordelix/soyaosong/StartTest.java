/*
 * Runs a first start from LoadingActivity through the welcome city choice to the main screen.
 * Native graphics mode lets show() draw each screen into a bitmap. The test waits for the
 * recommendation grid to fill, then checks the category count, four recommended goods names, the
 * chosen city and a single recorded install.
 */
package com.nordelix.soyaosong;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.nordelix.soyaosong.activity.LoadingActivity;
import com.nordelix.soyaosong.activity.MainFragmentActivity;
import com.nordelix.soyaosong.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import backend.Shop;

import static org.junit.Assert.assertEquals;

/**
 * The start: a first start as a launcher makes it, with the shop stand-in running. Each screen's
 * class and texts are printed and a PNG of it is saved under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void firstStartPicksCityAndShowsCategoriesAndRecommendations() throws Exception {
		Shop shop = App.shop();
		// setup() takes the launcher activity through create, start and resume. Its next screen is
		// WelcomeActivity, which App.next picks up.
		show(Robolectric.buildActivity(LoadingActivity.class).setup().get());

		WelcomeActivity welcome = App.next(WelcomeActivity.class);
		show(welcome);
		App.click(welcome, R.id.welcome_city_sjz);

		MainFragmentActivity main = App.next(MainFragmentActivity.class);
		GridView recommend = (GridView) main.findViewById(R.id.lrt_index_recommend_grid_view);
		// Recommendations fill in after the screen appears, so the screen is captured only once
		// the grid has four children.
		App.waitUntil(() -> recommend.getChildCount() == 4);
		List<String> texts = show(main);

		assertEquals(22, ((GridView) main.findViewById(R.id.lrt_index_type_grid_view)).getCount());
		// The expected names are looked up by id in the shop's catalogue instead of being repeated
		// here.
		for (String id : new String[] { "4", "23", "25", "27" }) {
			assertEquals(true, texts.contains(shop.item(id).getString("goods_name")));
		}
		assertEquals(true, texts.contains("石家庄"));
		// Exactly one "instal" act reached the shop during this first start.
		assertEquals(1, shop.installs);
	}

	/**
	 * Numbers the saved PNGs so the files sort in the order the screens were shown. Being static,
	 * it keeps rising across calls in the same JVM.
	 */
	private static int screens;

	/**
	 * Prints the screen's class and texts and saves it as a PNG.
	 */
	private static List<String> show(Activity screen) throws Exception {
		View root = screen.getWindow().getDecorView();
		List<String> texts = App.texts(root);
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + texts);
		// The bitmap takes the decor view's laid-out size, and the view draws itself into it
		// through a Canvas.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target/start").mkdirs();
		// Names come out like 1-LoadingActivity.png; the mkdirs call above makes sure the folder
		// exists first.
		try (FileOutputStream out = new FileOutputStream("target/start/" + ++screens + "-" + screen.getClass().getSimpleName() + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return texts;
	}
}
