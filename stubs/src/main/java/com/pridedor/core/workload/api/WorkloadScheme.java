// Replacement for the core add-on's WorkloadScheme: required seconds for each day of the week (1 Monday .. 7 Sunday).
package com.pridedor.core.workload.api;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class WorkloadScheme
{
    private final int id;
    private final String name;
    private final String description;
    private final Map<Integer, WorkloadSchemeDay> days;

    private WorkloadScheme(Builder builder)
    {
        this.id = builder.id;
        this.name = builder.name;
        this.description = builder.description;
        this.days = Collections.unmodifiableMap(new TreeMap<>(builder.days));
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    /** The days by ISO day of week. */
    public Map<Integer, WorkloadSchemeDay> getDays()
    {
        return days;
    }

    public static class WorkloadSchemeDay
    {
        private final int day;
        private final long requiredSeconds;

        public WorkloadSchemeDay(int day, long requiredSeconds)
        {
            this.day = day;
            this.requiredSeconds = requiredSeconds;
        }

        /** The day's own id: its day of week. */
        public Integer getId()
        {
            return day;
        }

        public int getDay()
        {
            return day;
        }

        public long getRequiredSeconds()
        {
            return requiredSeconds;
        }
    }

    public static class Builder
    {
        private int id;
        private String name;
        private String description;
        private final Map<Integer, WorkloadSchemeDay> days = new TreeMap<>();

        public Builder withId(int id)
        {
            this.id = id;
            return this;
        }

        public Builder withName(String name)
        {
            this.name = name;
            return this;
        }

        public Builder withDescription(String description)
        {
            this.description = description;
            return this;
        }

        public Builder addDay(WorkloadSchemeDay day)
        {
            days.put(day.getDay(), day);
            return this;
        }

        public WorkloadScheme build()
        {
            return new WorkloadScheme(this);
        }
    }
}
