/*
 * Sorts app processes from other processes by testing the name that AndroidProcess read against a
 * package-name pattern; a name that does not match makes the constructor throw.
 */
package strat.galvano.com.gwplugin.process;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * A process that runs an app. Android names an app process after its package, with
 * ":service" after it for a secondary process, so a process with another kind of name is no app.
 */
public class AndroidAppProcess extends AndroidProcess {

    /**
     * "com.example.game:remote" matches. "zygote" and "/system/bin/sh" fail because they have no
     * dotted package name.
     */
    private static final Pattern APP_PROCESS_NAME = Pattern.compile("[a-zA-Z]\\w*(\\.[a-zA-Z]\\w*)+(:[\\w.]+)?");

    public AndroidAppProcess(int pid) throws IOException, NotAndroidAppProcessException {
        super(pid);
        if (!APP_PROCESS_NAME.matcher(name).matches()) {
            throw new NotAndroidAppProcessException(pid);
        }
    }

    public String getPackageName() {
        // Splits at the first colon only, so "a.b:c" gives "a.b"; a name without a colon comes
        // back whole.
        return name.split(":", 2)[0];
    }

    public static class NotAndroidAppProcessException extends Exception {

        public NotAndroidAppProcessException(int pid) {
            super("/proc/" + pid + " is not an app process");
        }
    }
}
