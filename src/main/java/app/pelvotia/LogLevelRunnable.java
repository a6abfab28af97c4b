package app.pelvotia;

import tv.zenmetor.smartlib.engine.manager.LoggerManager;

// Applies the given log level to the SmartLib logger.
public final class LogLevelRunnable implements Runnable {

    /**
     * The value is passed through unchanged to LoggerManager.
     */
    public final int logLevel;

    public LogLevelRunnable(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public final void run() {
        LoggerManager.Companion.getInstance().setLogLevel(this.logLevel);
    }
}
