/*
 * Drives CSGEngine through a GoldMiner activity built by Robolectric and checks its effects
 * through the engine's log lines, read with EngineLog, because frames run on the engine's own
 * thread. startGame reads the engine from GameActivity and waits for a first frame, and quitGame
 * destroys any player still open. Tests that start a second engine pause the game first, so
 * RunFrame counts come only from the new engine. Waits go through await on log counts; fixed
 * sleeps appear only where a test checks that something does not happen.
 */
package com.classic.game.engine;

import static com.classic.game.engine.EngineLog.await;
import static com.classic.game.engine.EngineLog.count;
import static com.classic.game.engine.EngineLog.lines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.classic.game.goldminer.GoldMiner;
import com.classic.game.goldminer.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The engine layer's jobs on a started GoldMiner, with the libCSG stand-in as the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	private ActivityController<GoldMiner> controller;
	private GoldMiner game;
	private CSGEngine engine;

	@Before
	public void startGame() throws Exception {
		controller = Robolectric.buildActivity(GoldMiner.class).setup();
		game = controller.get();
		// engine is a private field of GameActivity, so it is read by reflection.
		Field field = GameActivity.class.getDeclaredField("engine");
		field.setAccessible(true);
		engine = (CSGEngine) field.get(game);
		// Waiting for the first frame ensures the player exists and its loop runs before any test
		// acts.
		await(() -> count("RunFrame") > 0);
	}

	@After
	public void quitGame() throws Exception {
		quit(engine);
	}

	private static void quit(CSGEngine engine) throws InterruptedException {
		// A handle of 0 means the player is gone, so a test that already called quit is not torn
		// down twice by the @After.
		if (engine.handle != 0) {
			engine.DestroyPlayer();
			// The handle is awaited rather than checked once, as teardown may finish after
			// DestroyPlayer returns.
			await(() -> engine.handle == 0);
		}
	}

	/** Waits until frames have run n more times. */
	private static void frames(int n) throws InterruptedException {
		// The target is fixed from the count now: with 5 frames logged, frames(2) waits until 7.
		int done = count("RunFrame") + n;
		await(() -> count("RunFrame") >= done);
	}

	/** Stops the game's own frame loop, so a second engine's log is not mixed with it. */
	private void pauseGame() throws InterruptedException {
		controller.pause();
		await(() -> count("Pause") == 1);
	}

	private static void touch(GoldMiner game, int action, float x, float y) {
		assertTrue(game.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0)));
	}

	@Test
	public void touchReachesTheEngineBeforeTheNextFrame() throws Exception {
		touch(game, MotionEvent.ACTION_DOWN, 10, 20);
		touch(game, MotionEvent.ACTION_MOVE, 30, 40);
		touch(game, MotionEvent.ACTION_UP, 50, 60);
		touch(game, MotionEvent.ACTION_CANCEL, 70, 80);
		frames(2);

		List<String> log = lines();
		List<String> mouse = log.stream().filter(l -> l.startsWith("HandleMouse")).toList();
		// The expected codes are DOWN 0x20, MOVE 0x22 and UP 0x21. CANCEL reaches the engine as
		// nothing, though onTouchEvent still returned true for it.
		assertEquals(List.of("HandleMouse 10 20 0x20", "HandleMouse 30 40 0x22",
				"HandleMouse 50 60 0x21"), mouse);
		// The line right after the last HandleMouse must be a RunFrame, so queued touches are
		// handed over before a frame runs.
		assertTrue(log.get(log.lastIndexOf(mouse.get(2)) + 1).startsWith("RunFrame"));
	}

	@Test
	public void keysReachTheEngineInOrderOnce() throws Exception {
		engine.PushKeyEvent(5, 1);
		engine.PushKeyEvent(6, 0);
		// Three frames give a repeated delivery time to show; the exact list then proves each key
		// arrives once, in push order.
		frames(3);
		assertEquals(List.of("HandleKey 5 1", "HandleKey 6 0"),
				lines().stream().filter(l -> l.startsWith("HandleKey")).toList());
	}

	@Test
	public void pauseStopsFramesAndResumeRunsThemAgain() throws Exception {
		pauseGame();
		int before = count("RunFrame");
		// The sleep lets any stray frame run; the count must stay the same while paused.
		Thread.sleep(200);
		assertEquals(before, count("RunFrame"));

		List<String> shown = new CopyOnWriteArrayList<>();
		// The new listener records every screen update reported after resume.
		engine.listener = new EngineListener() {
			public void onError(int errorid) {
			}

			public void onUpdateScreen(int x1, int y1, int x2, int y2) {
				shown.add(x1 + "," + y1 + "," + x2 + "," + y2);
			}
		};
		controller.resume();
		// The count is 2 because starting the activity already logged one Resume.
		await(() -> count("Resume") == 2);
		frames(2);
		assertFalse(engine.needsRedraw);
		// Updates use inclusive corners: a 320x240 frame would give "0,0,319,239". Every update
		// after resume must cover the whole frame.
		String full = "0,0," + (engine.frameWidth - 1) + "," + (engine.frameHeight - 1);
		assertEquals(Set.of(full), Set.copyOf(shown));
	}

	@Test
	public void quitTearsThePlayerDown() throws Exception {
		// The handle is saved first, as teardown sets it to 0.
		int handle = engine.handle;
		controller.pause().stop().destroy();
		await(() -> engine.handle == 0);
		List<String> log = lines();
		int destroy = log.indexOf("Destroy " + handle);
		assertTrue(destroy > 0);
		// The engine's Destroy for this handle must be followed directly by DestroyPlayer.
		assertEquals("DestroyPlayer " + handle, log.get(destroy + 1));
	}

	@Test
	public void soundOpensForItsFormatsAndReportsPosition() throws Exception {
		CSGEngine.AudioPlayBack audio = engine.audio;
		// A periodic notification from the audio track reports completion under the player's
		// handle.
		new PlaybackListener(audio).onPeriodicNotification(null);
		assertTrue(lines().contains("onComplete " + engine.handle));

		quit(engine);
		// OpenAudio gives 1 only for 1 or 2 channels at 8 or 16 bits; 12 bits or 3 channels give
		// 0, even after quit.
		assertEquals(0, audio.OpenAudio(22050, 1, 12, 4096));
		assertEquals(0, audio.OpenAudio(22050, 3, 16, 4096));
		assertEquals(1, audio.OpenAudio(22050, 1, 16, 4096));
		assertEquals(1, audio.OpenAudio(22050, 2, 8, 4096));
	}

	@Test
	public void getUrlStartsAViewIntent() {
		assertEquals(1, engine.GetURL("http://example.com/gold"));
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/gold", intent.getDataString());

		// An empty URL gives 0. With checkActivities(true), no activity resolves the intent, so
		// GetURL gives 0 and starts nothing.
		assertEquals(0, engine.GetURL(""));
		shadowOf(game.getApplication()).checkActivities(true);
		assertEquals(0, engine.GetURL("http://example.com/gold"));
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void frameBitmapChangeReachesTheEngineOrFails() throws Exception {
		engine.ChangeFrameBmp(Bitmap.createBitmap(200, 100, Bitmap.Config.RGB_565));
		await(() -> lines().contains("ChangeFramebuffer 200x100"));

		quit(engine);
		engine.ChangeFrameBmp(Bitmap.createBitmap(200, 100, Bitmap.Config.RGB_565));
		// Without a player the bitmap change fails, and error -3 reaches the listener's log tag.
		await(() -> lines(EngineLog.ERRORS).contains("onError : -3"));
	}

	@Test
	public void gameFromAFileOpensAndRunsFramesOrIsAnError() throws Exception {
		pauseGame();
		File rom = File.createTempFile("game", ".rom");
		Files.write(rom.toPath(), new byte[] {1, 2, 3});
		CSGEngine fromFile = fileEngine(rom.getPath());
		// RunFrame lines carry the handle and the 8x8 size, so this counts the new engine's frames
		// only.
		await(() -> count("RunFrame " + fromFile.handle + ": 8x8") >= 2);
		// The whole 3-byte file must be read and opened.
		assertTrue(lines().contains("OpenFile " + rom.getPath() + ": 3 bytes, opened"));
		quit(fromFile);

		// The count taken before the missing file is compared after a short sleep: error -1 must
		// start no frames.
		int frames = count("RunFrame");
		CSGEngine missing = fileEngine("/no/such/game.rom");
		await(() -> lines(EngineLog.ERRORS).contains("onError : -1"));
		Thread.sleep(100);
		assertEquals(frames, count("RunFrame"));
		quit(missing);
	}

	private CSGEngine fileEngine(String path) {
		CSGEngine engine = new CSGEngine(game, path, Bitmap.createBitmap(8, 8,
				Bitmap.Config.RGB_565), 0, new ActivityEngineListener(game));
		engine.StartPlayer();
		return engine;
	}

	@Test
	public void cookieReachesTheEngineRightAfterTheGameOpens() throws Exception {
		pauseGame();
		byte[] data = game.getResources().openRawResource(R.raw.game).readAllBytes();
		CSGEngine withCookie = new CSGEngine(game, data, Bitmap.createBitmap(8, 8,
				Bitmap.Config.RGB_565), 0, new ActivityEngineListener(game));
		// SetCookie comes before StartPlayer, yet the engine must get it only once the game opens:
		// the line before it is the buffer open.
		withCookie.SetCookie("player=7");
		withCookie.StartPlayer();
		await(() -> lines().contains("SetCookie player=7"));
		List<String> log = lines();
		assertEquals("OpenFromBuffer: " + data.length + " bytes, opened",
				log.get(log.indexOf("SetCookie player=7") - 1));
		quit(withCookie);
	}

	@Test
	public void failedFrameIsAnErrorAndEndsTheLoop() throws Exception {
		quit(engine);
		// Resuming after quit runs one frame with handle 0, which fails with error -2 and ends the
		// loop, so exactly one such frame is logged.
		engine.ResumePlayer();
		await(() -> lines(EngineLog.ERRORS).contains("onError : -2"));
		Thread.sleep(100);
		assertEquals(1, count("RunFrame 0:"));
	}
}
