/*
 * Checks that AssetExtractor copies only the assets/ entries of an APK into a private app
 * directory and returns the path of the copied folder. A later call skips the copy once it has
 * succeeded, a copy that failed partway is redone, and an unreadable APK gives null. Each test
 * builds its own zip with apk() and gets a real Context from Robolectric.
 */
package com.classic.game.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetExtractorTest {
	/**
	 * Each file entry holds its own name as bytes, so a test can tell from a file's content which
	 * entry it came from; names ending in "/" become directory entries with no data.
	 */
	private static File apk(String... names) throws Exception {
		File apk = File.createTempFile("game", ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			for (String name : names) {
				zip.putNextEntry(new ZipEntry(name));
				if (!name.endsWith("/"))
					zip.write(name.getBytes());
			}
		}
		return apk;
	}

	@Test
	public void copiesTheApksAssetsOnce() throws Exception {
		File apk = apk("assets/", "assets/a.txt", "assets/maps/b.txt", "classes.dex", "res/raw/game");
		Context context = RuntimeEnvironment.getApplication();
		AssetExtractor extractor = new AssetExtractor(context);
		String path = extractor.Extract(apk.getPath(), "gold");

		File root = context.getDir("gold", Context.MODE_PRIVATE);
		assertEquals(root.getAbsolutePath() + "/assets", path);
		assertEquals("assets/maps/b.txt", Files.readString(new File(path, "maps/b.txt").toPath()));
		// Deleting a.txt marks the first copy: if the second call below copied again, a.txt would
		// reappear.
		assertTrue(new File(path, "a.txt").delete());
		// Entries outside assets/, such as classes.dex and res/, must not be extracted.
		assertFalse(new File(root, "classes.dex").exists());
		assertFalse(new File(root, "res").exists());

		assertEquals(path, extractor.Extract(apk.getPath(), "gold"));
		assertFalse(new File(path, "a.txt").exists());
	}

	@Test
	public void aCopyThatFailedPartwayIsDoneAgain() throws Exception {
		File apk = apk("assets/a.txt", "assets/b.txt");
		Context context = RuntimeEnvironment.getApplication();
		// A directory at the path where b.txt belongs makes writing that file fail, so the first
		// copy stops partway and Extract returns null.
		File blocked = new File(context.getDir("retry", Context.MODE_PRIVATE), "assets/b.txt");
		assertTrue(blocked.mkdirs());
		AssetExtractor extractor = new AssetExtractor(context);
		assertNull(extractor.Extract(apk.getPath(), "retry"));

		// With the block removed, b.txt is extracted on the next call, so the failed copy was not
		// recorded as done.
		assertTrue(blocked.delete());
		String path = extractor.Extract(apk.getPath(), "retry");
		assertEquals("assets/b.txt", Files.readString(new File(path, "b.txt").toPath()));
	}

	@Test
	public void unreadableApkGivesNull() {
		// A path to no file gives null rather than an exception.
		assertNull(new AssetExtractor(RuntimeEnvironment.getApplication())
				.Extract("/no/such/game.apk", "none"));
	}
}
