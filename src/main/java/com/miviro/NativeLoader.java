package com.miviro;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public final class NativeLoader extends Activity {
    private static int callCount = 0;
    private static int prepareCount = 53;

    // Each helper returns a single character of the toast message
    private static String charO() {
        callCount++;
        return "o";
    }

    public static void DoSmth(Context yourContextHere) {
        try {
            ll();
            showToast(yourContextHere, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String charD() {
        callCount++;
        return "D";
    }

    private static String charLowerM() {
        callCount++;
        return "m";
    }

    private static String charC() {
        callCount++;
        return "c";
    }

    private static String charLowerA() {
        callCount++;
        return "a";
    }

    private static String charH() {
        callCount++;
        return "h";
    }

    private static String charT() {
        callCount++;
        return "t";
    }

    private static String charE() {
        callCount++;
        return "e";
    }

    private static String charI() {
        callCount++;
        return "i";
    }

    private static String charLowerD() {
        callCount++;
        return "d";
    }

    private static String charR() {
        callCount++;
        return "r";
    }

    private static String charL() {
        callCount++;
        return "l";
    }

    private static String charPUpper() {
        callCount++;
        return "P";
    }

    private static String charX() {
        callCount++;
        return "x";
    }

    private static String charSpace() {
        callCount++;
        return " ";
    }

    private static String charS() {
        callCount++;
        return "s";
    }

    public static void ll() {
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.loadLibrary("platinmods");
            }
        }, 0);
    }

    private static String charP() {
        callCount++;
        return "p";
    }

    private static String charDot() {
        callCount++;
        return ".";
    }

    private static String prepareCharM() {
        prepareCount++;
        return Character.toString('M');
    }

    private static String charN() {
        callCount++;
        return "n";
    }

    private static void showToast(Context context) {
        prepareCharM();
    }

    // The second argument is ignored; the toast is always shown with LENGTH_LONG
    private static void showToast(Context context, int length) {
        String message = charD()
                + charO() + charN() + charT() + charSpace()
                + charLowerD() + charO() + charW() + charN() + charL() + charO() + charLowerA() + charLowerD() + charSpace()
                + charLowerM() + charO() + charLowerD() + charSpace()
                + charO() + charN() + charSpace()
                + charO() + charT() + charH() + charE() + charR() + charSpace()
                + charS() + charI() + charT() + charE() + charSpace()
                + charE() + charX() + charC() + charE() + charP() + charT() + charSpace()
                + charPUpper() + charL() + charLowerA() + charT() + charI() + charN() + charLowerM() + charO() + charLowerD()
                + charS() + charDot() + charC() + charO() + charLowerM();

        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    private static String charW() {
        callCount++;
        return "w";
    }
}
