/*
 * Shared string constants for the plugin: its key, the unassigned marker and message keys, and
 * status names. As interface fields they are all implicitly public static final.
 */
package com.pridedor.folio.global;

/**
 * Constants for the Folio plugin
 * 
 */
public interface FolioConstants {

    String PLUGIN_KEY = "com.greffon.folio";

    public static final String UNASSIGNED = "unassigned";

    public static final String UNASSIGNED_DISPLAY_NAME = "kt.folio.unassigned";

    public static final String ORIGINAL_ESTIMATE = "kt.folio.original.estimate";

    public static final String ISSUE_COUNT = "kt.folio.issue.count";

    String CLOSED = "closed";

    String EXPIRED = "expired";

    String PENDING = "pending";

    String EXECUTING = "executing";


    // Label separator in Labels overview
    String LABEL_SEPARATOR = " ";
}
