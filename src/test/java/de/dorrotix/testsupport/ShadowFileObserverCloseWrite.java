package de.dorrotix.testsupport;

import android.os.FileObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * A FileObserver as a device's: it reports CLOSE_WRITE once a file written in its folder is closed,
 * and CREATE for a new folder. Robolectric's (java.nio's WatchService) reports CREATE, MODIFY and
 * DELETE only. This one looks at the folder every 50 ms; a new or changed file counts as closed
 * when no open file of this process (/proc/self/fd) is it. Files there at startWatching are not
 * reported, as on a device.
 */
@Implements(FileObserver.class)
public class ShadowFileObserverCloseWrite
{
    @RealObject
    private FileObserver real;
    private File dir;
    private volatile Thread watcher;

    @Implementation
    protected void __constructor__(String path, int mask)
    {
        dir = new File(path);
    }

    @Implementation
    protected synchronized void startWatching()
    {
        if(watcher != null) return;
        Map<String, String> seen = new HashMap<>();
        look(seen, false);
        watcher = new Thread(() -> {
            while(watcher == Thread.currentThread() && dir.isDirectory())
            {
                look(seen, true);
                try
                {
                    Thread.sleep(50);
                }
                catch(InterruptedException e)
                {
                    return;
                }
            }
        }, "FileObserver " + dir.getName());
        watcher.setDaemon(true);
        watcher.start();
    }

    @Implementation
    protected void stopWatching()
    {
        watcher = null;
    }

    private void look(Map<String, String> seen, boolean report)
    {
        File[] files = dir.listFiles();
        if(files == null) return;
        for(File f : files)
        {
            String stamp = f.isDirectory() ? "dir" : f.length() + ":" + f.lastModified();
            if(stamp.equals(seen.get(f.getName())) || (f.isFile() && isOpen(f))) continue;
            seen.put(f.getName(), stamp);
            if(report) real.onEvent(f.isDirectory() ? FileObserver.CREATE : FileObserver.CLOSE_WRITE, f.getName());
        }
    }

    private static boolean isOpen(File f)
    {
        File[] fds = new File("/proc/self/fd").listFiles();
        if(fds == null) return false;
        for(File fd : fds)
        {
            try
            {
                Path target = Files.readSymbolicLink(fd.toPath());
                if(target.equals(f.toPath().toAbsolutePath()) || target.equals(f.toPath().toRealPath())) return true;
            }
            catch(Exception ignored)
            {
                // an fd closed meanwhile, or the file gone
            }
        }
        return false;
    }
}
