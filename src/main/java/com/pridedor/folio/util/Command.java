/*
 * A unit of work that returns nothing and may throw any exception.
 */
package com.pridedor.folio.util;

public interface Command {
    void execute() throws Exception;
}
