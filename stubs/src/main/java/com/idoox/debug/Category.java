// Stand-in for the managed server's logging category: a thin layer over java.util.logging.
package com.idoox.debug;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Category {
    private final Logger logger;

    private Category(String name) {
        logger = Logger.getLogger(name);
    }

    public static Category getCategory(String name) {
        return new Category(name);
    }

    public void error(Object message) {
        log(Level.SEVERE, message, message instanceof Throwable ? (Throwable) message : null);
    }

    public void error(Object message, Throwable t) {
        log(Level.SEVERE, message, t);
    }

    public void warn(Object message) {
        log(Level.WARNING, message, null);
    }

    private void log(Level level, Object message, Throwable t) {
        logger.log(level, String.valueOf(message), t);
    }
}
