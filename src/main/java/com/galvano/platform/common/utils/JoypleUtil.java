/*
 * Small static helpers the SDK shares: a log tag built from a class, running work on the main
 * thread, checking a sign-in against the accounts linked in the profile, and checking the format
 * of an email address and a password. None of them keeps state. isMatchingUserId reads the service
 * list from Profile.INSTANCE on every call.
 */
package com.galvano.platform.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import com.galvano.platform.account.model.JoypleService;
import com.galvano.platform.account.net.Profile;
import com.galvano.platform.common.core.AuthType;

import java.util.Locale;

public class JoypleUtil {

    public static String GetClassTagName(Class<?> cls) {
        // String.class gives "[String] ". The trailing space lets the tag sit directly in front of
        // the log text.
        return "[" + cls.getSimpleName() + "] ";
    }

    /** Runs the task on the main thread: at once when already there, else posted to it. */
    public static void runUIThread(Runnable task) {
        // On the main thread the task runs before this method returns; from any other thread it
        // runs later, after the post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /** Whether the outside account the player just signed in with is the one linked to the Joyple account. */
    public static boolean isMatchingUserId(AuthType authType, String userId) {
        // Locale.ROOT makes the lowercasing the same on every device, so FACEBOOK always becomes
        // "facebook", even under a Turkish locale.
        String serviceType = authType.name().toLowerCase(Locale.ROOT);
        for (JoypleService service : Profile.INSTANCE.getServices()) {
            if (service.getServiceType().equals(serviceType)) {
                // Only the first service of that type decides the result, and a null userId never
                // matches.
                return userId != null && userId.equals(service.getServiceId());
            }
        }
        return false;
    }

    public static boolean isValidateEmailAddress(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** 8 to 16 characters, with at least one letter and one digit. */
    public static boolean isValidatePassword(String password) {
        // matches() must cover the whole string: "abcd1234" passes, while "abcdefgh" (no digit)
        // and any 17-character password fail.
        return password != null && password.matches("(?=.*[A-Za-z])(?=.*[0-9]).{8,16}");
    }
}
