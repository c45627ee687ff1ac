/*
 * Wraps one slf4j logger behind a static factory and forwards each call at the matching level;
 * only the error form taking a Throwable formats the message itself before passing it on.
 */
package com.pridedor.folio.global;

import org.slf4j.Logger;

/**
 * Logs through a given slf4j logger; messages take slf4j "{}" patterns filled from the arguments.
 */
public final class LoggerWrapper {

    private final Logger logger;

    private LoggerWrapper(Logger logger) {
        this.logger = logger;
    }

    public static LoggerWrapper with(Logger logger) {
        return new LoggerWrapper(logger);
    }

    /**
     * Logs the throwable, with its stack trace, as an ERROR.
     */
    public void exception(Throwable t) {
        // String.valueOf turns a null exception message into the text "null", so the error call
        // still gets a message.
        logger.error(String.valueOf(t.getMessage()), t);
    }

    public void error(Throwable t, String msg, Object... args) {
        // Checked first so the message is formatted only when ERROR is enabled; formatting here
        // keeps t as the logged throwable, apart from the pattern arguments.
        if (logger.isErrorEnabled()) {
            logger.error(format(msg, args), t);
        }
    }

    public void error(String msg, Object... args) {
        logger.error(msg, args);
    }

    public void warn(String msg, Object... args) {
        logger.warn(msg, args);
    }

    public void info(String msg, Object... args) {
        logger.info(msg, args);
    }

    public void debug(String msg, Object... args) {
        logger.debug(msg, args);
    }

    public void trace(String msg, Object... args) {
        logger.trace(msg, args);
    }

    private static String format(String msg, Object... args) {
        return org.slf4j.helpers.MessageFormatter.arrayFormat(msg, args).getMessage();
    }
}
