package com.pridedor.folio.global;

import org.apache.log4j.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to implement loggable behaviour on objects on it
 * Uses the slf4j logger, configured with log4j
 * 
 */
public abstract class AbstractLoggable {

    /**
     * The logger is named after the runtime subclass through getClass(), so each subclass logs
     * under its own name.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Every log method below goes through this wrapper, which is bound to the logger above.
     */
    private final LoggerWrapper loggerWrapper = LoggerWrapper.with(logger);

    /**
     * Log any exception as an ERROR
     * 
     * @param t
     *            Uncaught exception
     */
    protected void logException(Throwable t) {
        loggerWrapper.exception(t);
    }

    /**
     * Log any error using the plugin logger, as an ERROR
     * 
     * @param t
     *        throwable object
     * @param msg
     *            the message to log, including recognized slf4j log patters
     * @param args
     *            arguments for the patterns
     */
    protected void logError(Throwable t, String msg, Object... args) {
        loggerWrapper.error(t, msg, args);
    }

    /**
     * Log any object using the plugin logger, as an ERROR
     * 
     * @param msg
     *            the message to log, including recognized slf4j log patters
     * @param args
     *            arguments for the patterns
     */
    protected void logError(String msg, Object... args) {
        loggerWrapper.error(msg, args);
    }

    /**
     * Log any object using the plugin logger, as a WARNING
     * 
     * @param msg
     *            the message to log, including recognized slf4j log patters
     * @param args
     *            arguments for the patterns
     */
    protected void logWarn(String msg, Object... args) {
        loggerWrapper.warn(msg, args);
    }

    /**
     * Log any object using the plugin logger, as an INFO
     * 
     * @param msg
     *            the message to log, including recognized slf4j log patters
     * @param args
     *            arguments for the patterns
     */
    protected void logInfo(String msg, Object... args) {
        loggerWrapper.info(msg, args);
    }

    /**
     * Log any object using the plugin logger, as a DEBUG
     * 
     * @param msg
     *            the message to log, including recognized slf4j log patters
     * @param args
     *            arguments for the patterns
     */
    protected void logDebug(String msg, Object... args) {
        loggerWrapper.debug(msg, args);
    }

    /**
     * Logs at TRACE level, with the same pattern and argument rules as the other methods.
     */
    protected void logTrace(String msg, Object... args) {
        loggerWrapper.trace(msg, args);
    }

    /**
     * Sets the log4j logger with the same name to INFO. Loggers are shared by name, so this
     * affects every instance of the subclass, not just this one.
     */
    protected void setInfoLogLevel() {
        org.apache.log4j.Logger.getLogger(logger.getName()).setLevel(Level.INFO);
    }

}
