package com.classic.game.engine;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/**
 * Reads what the engine reports through CSGEngine.LOGI (tag "CSEngine") and waits for it, as the
 * engine runs on its own thread.
 */
public final class EngineLog {
	public static List<String> lines() {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CSEngine"))
			lines.add(item.msg);
		return lines;
	}

	public static int count(String prefix) {
		int n = 0;
		for (String line : lines())
			if (line.startsWith(prefix))
				++n;
		return n;
	}

	/** Waits up to 5 s until count lines start with prefix; returns whether they came. */
	public static boolean waitFor(String prefix, int count) throws InterruptedException {
		for (int i = 0; i < 500 && count(prefix) < count; ++i)
			Thread.sleep(10);
		return count(prefix) >= count;
	}
}
