package com.dt.ecnup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dt.ecnup.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the app against the backend stand-in on 127.0.0.1, on a Robolectric phone.
 * A first run leads to the guide and, after it, to the main screen; a second run goes straight to
 * the main screen. Each screen's activity and visible texts are printed and a PNG written under
 * target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandIn.setUp();
		// the host's part: a phone has its graphics loaded before the app starts, while here the
		// first pictures would be decoded on the image loader's threads, from the bytes it fetches
		// on a first run and from the files it keeps on the next
		File picture = File.createTempFile("graphics", ".png");
		picture.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		byte[] bytes = Files.readAllBytes(picture.toPath());
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		BitmapFactory.decodeFile(picture.getPath());
		System.out.println("backend stand-in: " + StandIn.server().baseUrl());
		Activity guide = StandIn.launch();
		show(guide, "start-1-first-run");
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager_guide);
		if (pager != null) {
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			for (int i = 0; i < pager.getChildCount(); i++) {
				View enter = pager.getChildAt(i).findViewById(R.id.btn_guide_enter);
				if (enter != null && enter.getVisibility() == View.VISIBLE) {
					enter.performClick();
				}
			}
			Activity main = StandIn.next(guide);
			StandIn.waitFor(() -> true);
			show(main, "start-2-after-guide");
		}
		Activity again = StandIn.launch();
		Thread.sleep(500);
		StandIn.waitFor(() -> true);
		show(again, "start-3-second-run");
	}

	private static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		String file = "target/" + name + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   picture: " + file);
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append("]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
