/*
 * Holds a holiday's values, all fixed in the constructor, and answers the Holiday interface from
 * them; compareTo orders holidays by date, with dateless ones first.
 */
package com.pridedor.folio.model.time;

import com.pridedor.core.holiday.api.Holiday;

import java.io.Serializable;
import java.util.Date;

/**
 * A holiday built by the folio code, e.g. to mark a non-working day in a daily schedule.
 */
public class HolidayImpl implements Holiday, Serializable {

    private static final long serialVersionUID = 1L;

    private final int id;

    private final int schemeId;

    private final String name;

    private final String description;

    private final long duration;

    private final Type type;

    /**
     * The Date reference is stored and returned as given; compareTo reads it on each call.
     */
    private final Date date;

    public HolidayImpl(int id, int schemeId, String name, String description, long duration, Type type, Date date) {
        this.id = id;
        this.schemeId = schemeId;
        this.name = name;
        this.description = description;
        this.duration = duration;
        this.type = type;
        this.date = date;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getSchemeId() {
        return schemeId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public Date getDate() {
        return date;
    }

    /**
     * By date; a holiday without a date comes first.
     */
    @Override
    public int compareTo(Holiday other) {
        // A dateless holiday against a dated one gives -1, and two dateless holidays give 0.
        if (date == null) {
            return other.getDate() == null ? 0 : -1;
        }
        // Here this date is set: a dateless other gives 1, the mirror of the case above; otherwise
        // Date.compareTo orders by instant.
        return other.getDate() == null ? 1 : date.compareTo(other.getDate());
    }
}
