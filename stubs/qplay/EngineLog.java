/*
 * Stand-in's recorder for the engine stand-in stubs/qplay.c: keeps and prints each call that the
 * engine received, and counts the frames it made. Tests read it.
 */
package qplay;

import java.util.ArrayList;
import java.util.List;

public class EngineLog
{
	private static final List<String> calls = new ArrayList<String>();
	private static int frames;

	public static synchronized void call(String line) {
		System.out.println("engine: " + line);
		calls.add(line);
		EngineLog.class.notifyAll();
	}

	public static synchronized void frame() {
		frames++;
		EngineLog.class.notifyAll();
	}

	public static synchronized List<String> calls() {
		return new ArrayList<String>(calls);
	}

	public static synchronized int frames() {
		return frames;
	}

	/**
	 * Waits up to 10 s for a call that starts with prefix and returns it, or null.
	 */
	public static synchronized String await(String prefix) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (String line : calls)
				if (line.startsWith(prefix))
					return line;
			EngineLog.class.wait(100);
		}
		return null;
	}

	/**
	 * Waits up to 10 s until n frames were made; returns the count.
	 */
	public static synchronized int awaitFrames(int n) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (frames < n && System.currentTimeMillis() < end)
			EngineLog.class.wait(100);
		return frames;
	}

	public static synchronized void clear() {
		calls.clear();
		frames = 0;
	}
}
