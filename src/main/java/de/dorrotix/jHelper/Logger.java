/*
 * Sends each message to Android logcat under a tag named after its level, and appends it as a
 * semicolon-separated line to logfile.log in the directory passed to setLogFilePath. Every public
 * method funnels into the private log(message, type, e), which writes to logcat first and then
 * builds the file line. Until a path is set, getLogfile returns null and only logcat receives
 * messages. Each entry opens the file in append mode, writes one line and closes it again.
 */
package de.dorrotix.jHelper;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class Logger {
    public static final String TAG = "de.dorrotix.jHelper.Logger";
    /**
     * Directory that holds logfile.log; stays null until setLogFilePath succeeds.
     */
    static File logs;
    /**
     * Appended to every logcat message written in the level switch, but not to the file line or to
     * the extra exception entry.
     */
    static String identifier = "\u07F7";

    public enum LogType {
        Verbose,
        Debug,
        Info,
        Warning,
        Error,
    }

    /**
     * Only existence is checked; a missing path throws FileNotFoundException and keeps the
     * previously set directory.
     */
    public static void setLogFilePath(final File file) throws FileNotFoundException {
        if (file.exists()) {
            logs = file;
        } else {
            throw new FileNotFoundException();
        }
    }

    public static void setLogFilePath(final String path) throws FileNotFoundException {
        setLogFilePath(new File(path));
    }

    /**
     * Without a level, messages go out as Verbose.
     */
    public static void log(String message) {
        log(message, LogType.Verbose, null);
    }

    /**
     * A message with an exception is always logged at Error level.
     */
    public static void log(String message, final Exception e) {
        log(message, LogType.Error, e);
    }

    public static void v(String message) {
        log(message, LogType.Verbose);
    }

    public static void d(String message) {
        log(message, LogType.Debug);
    }

    public static void i(String message) {
        log(message, LogType.Info);
    }

    public static void w(String message) {
        log(message, LogType.Warning);
    }

    public static void e(String message) {
        log(message, LogType.Error);
    }

    public static void log(String message, LogType type) {
        log(message, type, null);
    }

    private static void log(String message, LogType type, final Exception e) {

        // This local shadows the class constant, so logcat tags are level names such as "Info"
        // rather than the class name.
        String TAG = "";
        switch (type) {
            case Verbose:
                TAG = "Verbose";
                Log.v(TAG, message + identifier);
                break;
            case Debug:
                TAG = "Debug";
                Log.d(TAG, message + identifier);
                break;
            case Info:
                TAG = "Info";
                Log.i(TAG, message + identifier);
                break;
            case Warning:
                TAG = "Warning";
                Log.w(TAG, message + identifier);
                break;
            case Error:
                TAG = "Error";
                // The Error case passes the exception to logcat; for plain e() calls it is null.
                Log.e(TAG, message + identifier, e);
                break;
            default:
                break;
        }

        // With an exception, both the Error branch and this line log it: log("x", ex) gives one
        // entry tagged "Error" with the marker appended and a second tagged "ErrorError" without
        // it.
        if (e != null) {
            Log.e(TAG + "Error", message, e);
        }

        // Formatted in the default locale's date-time style, then cleaned by trimText like the
        // other fields.
        String timestamp = DateFormat.getDateTimeInstance().format(new Date());

        if (e != null) {
            // Fields are joined with ';' after trimText turns any ';' inside them into ',', so
            // each line splits into exactly two or three fields; a null exception message yields
            // an empty third field.
            Logger.writeLogEntry(Logger.trimText(timestamp) + ";" + Logger.trimText(message) + ";" + Logger.trimText(e.getMessage()));
        } else {
            Logger.writeLogEntry(Logger.trimText(timestamp) + ";" + Logger.trimText(message));
        }
    }

    /**
     * IOExceptions are reported to logcat only, so a failing file write never reaches the caller.
     */
    private static void writeLogEntry(String message) {
        BufferedWriter bufWriter = null;
        try {
            File f = getLogfile();

            if (f != null) {
                // The true flag opens in append mode, keeping earlier lines.
                bufWriter = new BufferedWriter(new FileWriter(f, true));
                bufWriter.write(message);
                bufWriter.newLine();
                bufWriter.flush();
                bufWriter.close();
            }
        } catch (IOException e) {
            Log.e("GO: Error", "Logfile", e);
        } finally {
            if (bufWriter != null) {
                try {
                    bufWriter.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Returns null when no directory is set or when creating the file throws.
     */
    private static File getLogfile() {
        File f = null;
        try {
            if (logs != null) {
                f = new File(logs, "logfile.log");

                if (!f.exists()) {
                    f.createNewFile();
                } else if (!Logger.isSameDay(new Date(f.lastModified()), Calendar.getInstance().getTime())) {
                    f.createNewFile();
                }
                return f;
            }
        } catch (IOException e) {
            Log.e("GO: Error", "Logfile", e);
        }

        return null;
    }

    /**
     * Null becomes the empty string; for example " a;b ## c " turns into "a,b # c".
     */
    private static String trimText(final String text) {
        if (text == null) {
            return "";
        } else {
            return text.replace(";", ",").replace("##", "#").trim();
        }
    }

    /**
     * Both dates are placed in Calendars of the default time zone before comparing.
     */
    private static boolean isSameDay(final Date dateA, final Date dateB) {
        if (dateA == null || dateB == null) {
            throw new IllegalArgumentException("The date must not be null");
        } else {
            Calendar calendarA = Calendar.getInstance();
            calendarA.setTime(dateA);
            Calendar calendarB = Calendar.getInstance();
            calendarB.setTime(dateB);
            return isSameDay(calendarA, calendarB);
        }
    }

    private static boolean isSameDay(final Calendar calA, final Calendar calB) {


        if (calA == null || calB == null) {
            throw new IllegalArgumentException("The date must not be null");
        } else {
            // Era, year and day of year must all match, so two times one minute apart across
            // midnight count as different days.
            return calA.get(Calendar.ERA) == calB.get(Calendar.ERA) && calA.get(Calendar.YEAR) == calB.get(Calendar.YEAR) && calA.get(Calendar.DAY_OF_YEAR) == calB.get(Calendar.DAY_OF_YEAR);
        }
    }
}
