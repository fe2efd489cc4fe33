package com.dt.ecnup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.dt.ecnup.activity.GuideActivity;
import com.dt.ecnup.activity.MainActivity;
import com.dt.ecnup.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The launch job: the guide on a first run, the main screen after it and on every later run.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() {
		StandIn.setUp();
	}

	@Test
	public void firstRunShowsTheGuideThenTheMainScreen() {
		Activity guide = StandIn.launch();
		assertTrue(guide instanceof GuideActivity);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager_guide);
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		// the enter button shows on the last page only
		for (int i = 0; i < pager.getChildCount(); i++) {
			View enter = pager.getChildAt(i).findViewById(R.id.btn_guide_enter);
			if (enter.getVisibility() == View.VISIBLE) {
				enter.performClick();
			}
		}
		assertTrue(guide.isFinishing());

		Activity main = StandIn.next(guide);
		assertTrue(main instanceof MainActivity);
		// logged out: log in, register and Weibo log-in
		assertEquals(R.drawable.img_bar_login, drawableOf(main, R.id.bottom_btnimg_1));
		assertEquals(R.drawable.img_bar_register, drawableOf(main, R.id.bottom_btnimg_2));
		assertEquals(R.drawable.img_bar_weibologin, drawableOf(main, R.id.bottom_btnimg_3));

		assertTrue(StandIn.launch() instanceof MainActivity);
	}

	private static int drawableOf(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
