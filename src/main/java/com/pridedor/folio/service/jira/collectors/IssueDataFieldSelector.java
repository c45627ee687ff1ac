package com.pridedor.folio.service.jira.collectors;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The stored fields to read from each issue document: the fields a callback asks for, plus the issue id
 * and key every issue is reported with.
 */
public class IssueDataFieldSelector {

    public static final String ISSUE_ID = "issue_id";
    public static final String ISSUE_KEY = "key";

    /**
     * Insertion order is kept, so fields reach the callback in the order asked; duplicates
     * collapse to one.
     */
    private final Set<String> fields = new LinkedHashSet<String>();
    private final Set<String> fieldsToLoad = new HashSet<String>();

    public IssueDataFieldSelector(Collection<String> fields) {
        // A null collection, or null entries in it, adds nothing.
        if (fields != null) {
            for (String field : fields) {
                if (field != null) {
                    this.fields.add(field);
                }
            }
        }
        // The id and key are always loaded, but they reach the callback only if it asked for them
        // too.
        fieldsToLoad.addAll(this.fields);
        fieldsToLoad.add(ISSUE_ID);
        fieldsToLoad.add(ISSUE_KEY);
    }

    /**
     * The fields handed to the callback.
     */
    public Set<String> getFields() {
        // This is a read-only view; callers cannot add fields through it.
        return Collections.unmodifiableSet(fields);
    }

    public Set<String> getFieldsToLoad() {
        return Collections.unmodifiableSet(fieldsToLoad);
    }
}
