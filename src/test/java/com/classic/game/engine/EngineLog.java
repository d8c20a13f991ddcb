package com.classic.game.engine;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

/**
 * Reads what the engine reports through CSGEngine.LOGI and what ActivityEngineListener logs, and
 * waits for it, as the engine runs on its own thread.
 */
public final class EngineLog {
	public static final String ENGINE = "CSEngine";
	public static final String ERRORS = "CSG GamePlayer";

	public static List<String> lines(String tag) {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			lines.add(item.msg);
		return lines;
	}

	public static List<String> lines() {
		return lines(ENGINE);
	}

	public static int count(String prefix) {
		int n = 0;
		for (String line : lines())
			if (line.startsWith(prefix))
				++n;
		return n;
	}

	/** Waits up to 5 s for the condition, and fails when it does not come. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); ++i)
			Thread.sleep(10);
		assertTrue(condition.getAsBoolean());
	}
}
