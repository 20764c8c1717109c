// Stands in for the platform's Log: hands every message on to SLF4J.
package kd.bos.logging;

import org.slf4j.Logger;

public class Log {
    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String message, Object... args) {
        logger.info(message, args);
    }

    public void error(String message, Throwable e) {
        logger.error(message, e);
    }

    public void error(Throwable e) {
        logger.error(e.getMessage(), e);
    }
}
