/*
 * Column header labels, as plain strings, for CSV import and export fields such as amounts,
 * recurrence, team members, hours and date ranges.
 */
package com.pridedor.folio.service.importexport;

/**
 * Holds only public static final strings and has no instance state.
 */
public class ImportExportConstants {

    public static final String CATEGORY = "Category";
    public static final String TYPE = "Type";
    public static final String AMOUNT = "Amount";
    public static final String FREQUENCY = "Frequency";
    public static final String OCCURRENCES = "Occurrences";
    public static final String REPEAT_ON = "Repeat on";
    public static final String REPEAT_BY = "Repeat by";
    public static final String LABELS = "Labels";
    public static final String EFFORT = "Effort";
    public static final String REPEAT_EVERY = "Repeat every";
    public static final String AMORTIZED = "Amortized";
    public static final String NAME = "Name";
    public static final String MEMBER ="Member";
    public static final String DESCRIPTION = "Description";
    public static final String REPORTER ="Reporter";
    public static final String COST_RATE ="Cost Rate";
    public static final String ALLOCATION ="Allocation";
    /**
     * The REG_ and OT_ prefixes separate the regular worked hours header from the overtime hours
     * header.
     */
    public static final String REG_WORKEDHOURS ="Worked Hours";
    public static final String OT_WORKEDHOURS ="Overtime Hours";
    public static final String START_DATE = "Start date";
    public static final String END_DATE = "End date";
    public static final String SYNCH_JIRA = "Synchronized with JIRA worklogs";
    public static final String OT_RULE ="Overtime Rule";



}
