package strat.galvano.com.gwplugin.process;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AndroidProcesses {

    private static boolean debugEnabled;

    /**
     * Orders processes by name, ignoring case. Names must be non-null.
     */
    public static final class ProcessComparator implements Comparator<AndroidProcess> {

        @Override
        public int compare(final AndroidProcess lhs, final AndroidProcess rhs) {
            return lhs.name.compareToIgnoreCase(rhs.name);
        }
    }

    /**
     * Keeps only numeric /proc directories, which are process ids, that AndroidAppProcess accepts.
     * Non-app and unreadable entries are skipped, so the list may be empty.
     */
    public static List listProcesses() {
        final List processes = new ArrayList();

        // Get a list of files in the /proc directory
        File procDir = new File("/proc");

        for (File file : procDir.listFiles()) {
            // Check if current file is a directory
            if (file.isDirectory()) {
                // Check if directory is a number
                int pid;
                try {
                    pid = Integer.parseInt(file.getName());
                } catch (NumberFormatException e) {
                    // Directory is not a number
                    continue;
                }
                // If AndroidAppProcess constructor returns, then /proc/<pid> is an AndroidAppProcess
                try {
                    processes.add(new AndroidAppProcess(pid));
                } catch (AndroidAppProcess.NotAndroidAppProcessException e) {
                    // Catch exception and ignore
                } catch (IOException e) {
                    errorLog(e, "Error reading from /proc/%d.", pid);
                }
            }
        }
        return processes;
    }

    /**
     * Formats the message only when debugEnabled is set and arguments were given. The result is
     * not written anywhere.
     */
    public static void debugLog(String message, Object... args) {
        if (debugEnabled && args.length != 0) {
            message = String.format(message, args);
        }
    }

    /**
     * Same as debugLog. The throwable is not used.
     */
    public static void errorLog(Throwable e, String message, Object... args) {
        if (debugEnabled && args.length != 0) {
            message = String.format(message, args);
        }
    }

}
