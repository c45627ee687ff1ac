/*
 * Runs a REST handler callable and logs any failure under the logger of the class given at
 * construction, which must not be null. The failure is then rethrown.
 */
package com.pridedor.folio.web.util;

import com.atlassian.jira.util.dbc.Assertions;

import java.util.concurrent.Callable;

import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;

public class RestCall {

    private final Logger logger;
    private final Class restClass;

    public RestCall(final Class restClass) {
        this.restClass = Assertions.notNull("restClass", restClass);
        this.logger = null;
    }

    public Response response(Callable<Response> callable) {
        try {
            return callable.call();
        } catch (Throwable t) {
            getLogger().error("Unable to complete Folio REST method ", t);
            // Runtime exceptions propagate unchanged. Checked exceptions and Errors are wrapped in
            // a RuntimeException.
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            throw new RuntimeException(t);
        }
    }
    
    private Logger getLogger() {
        if (logger != null) {
            return logger;
        }
        return Logger.getLogger(restClass);
    }
}
