/*
 * Starts GoldMiner through Robolectric's full lifecycle and checks the start path. One player is
 * created from the raw game resource, frames run, the ad banner shows, and the layout puts the
 * FrameView first and the ad layout last. A second test checks that the FrameView registers as its
 * own surface callback and asks for RGB_565. Log echo to stdout is on only during the first test.
 */
package com.classic.game.goldminer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.classic.game.engine.EngineLog;
import com.classic.game.engine.FrameView;
import com.google.ads.AdView;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The start: launches GoldMiner as Android does, lets the frame loop run and prints the engine's
 * log. Run alone with: mvn -q test -Dtest=GoldMinerTest
 */
@RunWith(RobolectricTestRunner.class)
public class GoldMinerTest {
	@Test
	public void startsTheGameFromItsDataAndRunsFrames() throws Exception {
		// Echoing the log to stdout lets a run show the engine's log; it is set back to null at
		// the end.
		ShadowLog.stream = System.out;
		ActivityController<GoldMiner> controller = Robolectric.buildActivity(GoldMiner.class).setup();
		GoldMiner game = controller.get();
		EngineLog.await(() -> EngineLog.count("RunFrame") >= 3);

		InputStream data = game.getResources().openRawResource(R.raw.game);
		// The raw resource's byte count is what OpenFromBuffer must report below.
		int size = data.readAllBytes().length;
		assertEquals(1, EngineLog.count("CreatePlayer"));
		assertTrue(EngineLog.lines().contains("OpenFromBuffer: " + size + " bytes, opened"));

		LinearLayout adContainer = game.findViewById(R.id.adContainer);
		AdView ad = (AdView) adContainer.getChildAt(0);
		assertEquals(View.VISIBLE, ad.getVisibility());
		FrameLayout root = game.findViewById(R.id.rootLayout);
		assertTrue(root.getChildAt(0) instanceof FrameView);
		// The ad layout is the last child, so it is drawn over the game view.
		assertEquals(R.id.adLayout, root.getChildAt(root.getChildCount() - 1).getId());

		controller.pause().stop().destroy();
		// Destroying the activity must reach the banner's destroy, which hides it as GONE.
		assertEquals(View.GONE, ad.getVisibility());
		ShadowLog.stream = null;
	}

	@Test
	public void frameViewSurfaceFollowsTheSharedBitmap() throws Exception {
		ActivityController<GoldMiner> controller = Robolectric.buildActivity(GoldMiner.class).setup();
		FrameLayout root = controller.get().findViewById(R.id.rootLayout);
		FrameView view = (FrameView) root.getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder =
				(ShadowSurfaceView.FakeSurfaceHolder) view.getHolder();
		assertTrue(holder.getCallbacks().contains(view));

		// Calling every registered callback acts out the surface appearing; the format the view
		// then requests must be RGB_565.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		assertEquals(PixelFormat.RGB_565, holder.getRequestedFormat());
		controller.pause().stop().destroy();
	}
}
