/*
 * Appends time-stamped lines to log.txt in external storage, opening and closing the file on each
 * call. It can also install a handler on the current thread that writes an uncaught exception
 * there before passing it to the default handler.
 */
package com.redmadrobot.geometria.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

public class Logging {

    private static Logging instance;
    private final File file;

    public static synchronized Logging getInstance() {
        if (instance == null) {
            instance = new Logging();
        }
        return instance;
    }

    private Logging() {
        file = new File(Environment.getExternalStorageDirectory(), "log.txt");
    }

    /**
     * Each line is "H:M:S  text" with unpadded fields, e.g. 9:5:3. Write errors are printed and
     * swallowed.
     */
    public synchronized void log(String text) {
        try {
            PrintStream out = new PrintStream(new FileOutputStream(file, true));
            out.append(getTimeStr() + "  " + text + "\n");
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the calling thread gets this handler; other threads keep theirs.
     */
    public synchronized void handleExceptions() {
        Thread.currentThread().setUncaughtExceptionHandler(exceptionHandler);
    }

    private final Thread.UncaughtExceptionHandler exceptionHandler =
            new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    try {
                        PrintStream out = new PrintStream(new FileOutputStream(file, true));
                        log("-----EXCEPTION------");
                        log(e.getMessage());
                        log("----");
                        e.printStackTrace(out);
                        log("--------------------");
                        out.close();

                        // If no default handler is set, this throws NullPointerException, which
                        // the catch below prints.
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(thread, e);

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            };

    private String getTimeStr() {
        Date date = new Date();
        return String.format("%d:%d:%d", date.getHours(), date.getMinutes(), date.getSeconds());
    }


}
