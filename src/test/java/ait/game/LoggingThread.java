package ait.game;

import java.io.OutputStream;
import java.io.PrintStream;

import org.robolectric.shadows.ShadowLog;

/** From when it is made, catches the thread that first logs a line holding the given text. */
final class LoggingThread extends PrintStream {
    private final String text;
    volatile Thread thread;

    LoggingThread(String text) {
        super(OutputStream.nullOutputStream());
        this.text = text;
        ShadowLog.stream = this;
    }

    @Override
    public void println(String line) {
        if (thread == null && line.contains(text)) {
            thread = Thread.currentThread();
        }
    }
}
