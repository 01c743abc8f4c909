/*
 * Persists a map from work id to PauseAction in one serialized file. Each write reads the whole
 * map, adds or replaces one entry and rewrites the file. Both methods are synchronized on the one
 * shared instance, so two writes in the same process cannot interleave and drop each other's
 * entries.
 */
package com.velbedor;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the texts of scheduled local notifications by work id, in one file of the app's files
 * dir, so that PushWorker finds them after the app is gone.
 */
public class PushDataCache {
	private static final String FILE_NAME = "push_data";
	/**
	 * Created eagerly. Every caller shares this instance, and that is what lets the synchronized
	 * methods serialize access.
	 */
	private static final PushDataCache singleton = new PushDataCache();

	public static PushDataCache getSingleton() {
		return singleton;
	}

	public synchronized void writeFile(Context context, String workId, PauseAction pauseAction) throws IOException {
		Map<String, PauseAction> map = readFile(context);
		// put replaces any entry with the same work id, so scheduling the same id again keeps only
		// the newest texts.
		map.put(workId, pauseAction);
		// The whole map is written again, so the file always holds every entry, not just the new
		// one.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(context)))) {
			out.writeObject(map);
		}
	}

	@SuppressWarnings("unchecked")
	public synchronized Map<String, PauseAction> readFile(Context context) throws IOException {
		File file = getFile(context);
		// No file means nothing was scheduled yet. A new mutable map lets writeFile add the first
		// entry.
		if (!file.exists()) {
			return new HashMap<>();
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			// The cast is unchecked; writeFile always stores a Map of String to PauseAction, which
			// is what makes it hold.
			return (Map<String, PauseAction>) in.readObject();
		} catch (ClassNotFoundException e) {
			// A missing class is wrapped, so callers handle a single exception type.
			throw new IOException(e);
		}
	}

	private static File getFile(Context context) {
		return new File(context.getFilesDir(), FILE_NAME);
	}
}
