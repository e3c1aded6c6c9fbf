package valtetix.appcoe.core.log;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered entries of one generation run: level 0 info, 1 error, 2 warning, 3 note.
 * Written from worker threads and the UI thread alike.
 */
public class GenerationLog {

	/**
	 * One entry of the log.
	 */
	public static class Entry {
		public final int level;
		public final String title;
		public final String message;

		Entry(int level, String title, String message) {
			this.level = level;
			this.title = title;
			this.message = message;
		}
	}

	private final List<Entry> entries = new ArrayList<Entry>();

	/**
	 * Synchronized: worker threads and the UI thread both append, and readers must not see the
	 * list mid-change.
	 */
	public synchronized void NewLogEntry(int level, String title, String message) {
		entries.add(new Entry(level, title, message));
	}

	/**
	 * @return the number of error entries (level 1)
	 */
	public synchronized int ErrorCount() {
		int count = 0;
		for (Entry entry : entries) {
			if (entry.level == 1) {
				count++;
			}
		}
		return count;
	}

	/**
	 * @return a copy of the entries, in the order they were made
	 */
	public synchronized List<Entry> getEntries() {
		// A copy, so callers can iterate without the lock while a run keeps appending.
		return new ArrayList<Entry>(entries);
	}
}
