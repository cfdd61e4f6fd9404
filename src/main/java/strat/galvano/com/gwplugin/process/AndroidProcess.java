/*
 * A snapshot of one process, whose name is read once in the constructor and never refreshed.
 */
package strat.galvano.com.gwplugin.process;

import java.io.IOException;

/**
 * A running process, named by the first argument of /proc/&lt;pid&gt;/cmdline. Kernel threads have an
 * empty command line, so their name is "".
 */
public class AndroidProcess {

    public final String name;
    public final int pid;

    public AndroidProcess(int pid) throws IOException {
        this.pid = pid;
        // "com.example.app:remote\0--flag" gives "com.example.app:remote", and whitespace around
        // it is trimmed.
        this.name = new ProcFile("/proc/" + pid + "/cmdline").contents.split("\0", 2)[0].trim();
    }
}
