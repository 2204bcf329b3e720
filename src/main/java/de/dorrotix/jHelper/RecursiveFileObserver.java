/*
 * Walks the folder tree with an explicit stack and attaches one FileObserver per folder, keyed by
 * absolute path. Each observer's callback starts watching newly created subfolders and drops its
 * own map entry when its folder is deleted. The map is touched only in the synchronized watch and
 * forget, because callbacks may run on a thread other than the one that called startWatching.
 */
package de.dorrotix.jHelper;

import android.os.FileObserver;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Watches a folder and every folder below it; folders created later are watched as they appear.
 * Each event reaches the listener with the file it concerns.
 */
public class RecursiveFileObserver {

    public interface EventListener {
        void onEvent(int event, File file);
    }

    private final String path;
    private final EventListener listener;
    /**
     * A folder whose path is already a key is not watched a second time.
     */
    private final Map<String, FileObserver> observers = new HashMap<>();

    public RecursiveFileObserver(String path, EventListener listener) {
        this.path = path;
        this.listener = listener;
    }

    public void startWatching() {
        watchTree(new File(path));
    }

    private void watchTree(File folder) {
        // Explicit stack instead of recursion, so a deep tree does not deepen the call stack; the
        // order of visiting does not matter.
        Deque<File> folders = new ArrayDeque<>();
        folders.push(folder);
        while (!folders.isEmpty()) {
            File dir = folders.pop();
            watch(dir);
            // listFiles gives null when dir is not a readable folder or is already gone; such a
            // folder just queues no children.
            File[] children = dir.listFiles();
            if (children != null)
                for (File child : children)
                    if (child.isDirectory()) folders.push(child);
        }
    }

    private synchronized void watch(final File dir) {
        if (observers.containsKey(dir.getAbsolutePath())) return;
        FileObserver observer = new FileObserver(dir.getAbsolutePath(), FileObserver.ALL_EVENTS) {
            @Override
            public void onEvent(int event, String name) {
                // Checked before the null-name return, as the event about the watched folder
                // itself may come without a name.
                if ((event & FileObserver.DELETE_SELF) != 0) forget(dir, this);
                if (name == null) return;
                File file = new File(dir, name);
                // A new subfolder and whatever is already inside it are watched before the
                // listener hears of it.
                if ((event & FileObserver.CREATE) != 0 && file.isDirectory()) watchTree(file);
                listener.onEvent(event, file);
            }
        };
        observers.put(dir.getAbsolutePath(), observer);
        observer.startWatching();
    }

    private synchronized void forget(File dir, FileObserver observer) {
        String key = dir.getAbsolutePath();
        // Compared by identity, so a newer observer for a recreated folder at the same path stays
        // in the map.
        if (observers.get(key) == observer) observers.remove(key);
    }
}
