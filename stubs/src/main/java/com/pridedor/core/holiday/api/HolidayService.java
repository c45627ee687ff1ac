// Replacement for the core add-on's HolidayService: the holiday schemes of the seed data, their holidays and members, in memory.
package com.pridedor.core.holiday.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import jirahost.SeedData;
import jirahost.users.SchemeMembers;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;

import static jirahost.SeedData.text;

/**
 * Seed section "holidaySchemes": {id, name, description, default, members: [user keys],
 * holidays: [{name, description, date: "yyyy-MM-dd", type: fixed|floating, duration: seconds}]}.
 * Users not placed in a scheme follow the default scheme.
 */
public class HolidayService
{
    private static final long WHOLE_DAY = 86400L;

    private final Map<Integer, Scheme> schemes = new LinkedHashMap<>();
    private final SchemeMembers placements;
    private int lastSchemeId;
    private int lastHolidayId;

    public HolidayService(UserRepository userRepository)
    {
        this.placements = new SchemeMembers(userRepository, schemes);
        for (JsonElement element : SeedData.array("holidaySchemes"))
        {
            JsonObject json = element.getAsJsonObject();
            Scheme scheme = new Scheme(json.get("id").getAsInt(), json.get("name").getAsString(), text(json, "description"));
            schemes.put(scheme.id, scheme);
            lastSchemeId = Math.max(lastSchemeId, scheme.id);
            placements.seed(scheme.id, json);
            if (json.has("holidays"))
            {
                for (JsonElement h : json.getAsJsonArray("holidays"))
                {
                    JsonObject holiday = h.getAsJsonObject();
                    scheme.holidays.add(new StoredHoliday(++lastHolidayId, scheme.id, holiday.get("name").getAsString(),
                            text(holiday, "description"), holiday.has("duration") ? holiday.get("duration").getAsLong() : WHOLE_DAY,
                            holiday.has("type") ? Holiday.Type.valueOf(holiday.get("type").getAsString()) : Holiday.Type.floating,
                            LocalDate.parse(holiday.get("date").getAsString())));
                }
            }
        }
        if (!schemes.isEmpty())
        {
            placements.defaultUnlessSet(schemes.keySet().iterator().next());
        }
    }

    public synchronized ServiceOutcome<Collection<HolidayScheme>> getHolidaySchemes()
    {
        List<HolidayScheme> all = new ArrayList<>();
        for (Scheme scheme : schemes.values())
        {
            all.add(view(scheme));
        }
        return ServiceOutcomeImpl.ok(all);
    }

    public synchronized ServiceOutcome<HolidayScheme> getDefaultScheme()
    {
        return getHolidayScheme(placements.defaultSchemeId());
    }

    public synchronized ServiceOutcome<HolidayScheme> getHolidayScheme(Integer schemeId)
    {
        Scheme scheme = schemeId == null ? null : schemes.get(schemeId);
        if (scheme == null)
        {
            return ServiceOutcomeImpl.error("No holiday scheme with id " + schemeId, ErrorCollection.Reason.NOT_FOUND);
        }
        return ServiceOutcomeImpl.ok(view(scheme));
    }

    /** The scheme the user is placed in, else the default scheme. */
    public synchronized ServiceOutcome<HolidayScheme> getUserScheme(TempoUser user)
    {
        if (user == null)
        {
            return ServiceOutcomeImpl.error("No user given", ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return getHolidayScheme(placements.schemeIdOf(user.getKey()));
    }

    /** Stores a new scheme with the given name and description; it answers the stored one with its id. */
    public synchronized ServiceOutcome<HolidayScheme> createHolidayScheme(HolidayScheme scheme)
    {
        ErrorCollection errors = new SimpleErrorCollection();
        if (scheme == null || StringUtils.isBlank(scheme.getName()))
        {
            errors.addError("name", "A holiday scheme needs a name", ErrorCollection.Reason.VALIDATION_FAILED);
        }
        else
        {
            for (Scheme existing : schemes.values())
            {
                if (existing.name.equalsIgnoreCase(scheme.getName().trim()))
                {
                    errors.addError("name", "A holiday scheme named " + existing.name + " exists", ErrorCollection.Reason.VALIDATION_FAILED);
                }
            }
        }
        if (errors.hasAnyErrors())
        {
            return ServiceOutcomeImpl.from(errors, null);
        }
        Scheme stored = new Scheme(++lastSchemeId, scheme.getName().trim(), scheme.getDescription());
        schemes.put(stored.id, stored);
        placements.defaultUnlessSet(stored.id);
        return ServiceOutcomeImpl.ok(view(stored));
    }

    public synchronized ServiceOutcome<Holiday> addHoliday(int schemeId, Holiday holiday)
    {
        Scheme scheme = schemes.get(schemeId);
        if (scheme == null)
        {
            return ServiceOutcomeImpl.error("No holiday scheme with id " + schemeId, ErrorCollection.Reason.NOT_FOUND);
        }
        if (holiday == null || holiday.getDate() == null || StringUtils.isBlank(holiday.getName()))
        {
            return ServiceOutcomeImpl.error("A holiday needs a name and a date", ErrorCollection.Reason.VALIDATION_FAILED);
        }
        StoredHoliday stored = new StoredHoliday(++lastHolidayId, schemeId, holiday.getName(), holiday.getDescription(),
                holiday.getDuration() > 0 ? Math.min(holiday.getDuration(), WHOLE_DAY) : WHOLE_DAY,
                holiday.getType() != null ? holiday.getType() : Holiday.Type.floating, LocalDate.fromDateFields(holiday.getDate()));
        scheme.holidays.add(stored);
        return ServiceOutcomeImpl.<Holiday>ok(stored);
    }

    /** The users placed in the scheme; for the default scheme also every user placed nowhere else. */
    public synchronized ServiceOutcome<Set<TempoUser>> getTempoUsersInScheme(int schemeId)
    {
        if (!schemes.containsKey(schemeId))
        {
            return ServiceOutcomeImpl.error("No holiday scheme with id " + schemeId, ErrorCollection.Reason.NOT_FOUND);
        }
        return ServiceOutcomeImpl.ok(placements.members(schemeId));
    }

    public synchronized ServiceOutcome<HolidayScheme> moveMemberToScheme(TempoUser user, int schemeId)
    {
        if (user == null || !schemes.containsKey(schemeId))
        {
            return ServiceOutcomeImpl.error("No such user or holiday scheme", ErrorCollection.Reason.VALIDATION_FAILED);
        }
        placements.place(user.getKey(), schemeId);
        return getHolidayScheme(schemeId);
    }

    /** The default scheme stays; the members of a deleted scheme follow the default one again. */
    public synchronized ServiceOutcome<Boolean> deleteHolidayScheme(int schemeId)
    {
        if (!schemes.containsKey(schemeId))
        {
            return ServiceOutcomeImpl.error("No holiday scheme with id " + schemeId, ErrorCollection.Reason.NOT_FOUND);
        }
        if (schemeId == placements.defaultSchemeId())
        {
            return ServiceOutcomeImpl.error("The default holiday scheme cannot be deleted", ErrorCollection.Reason.VALIDATION_FAILED);
        }
        schemes.remove(schemeId);
        placements.removeScheme(schemeId);
        return ServiceOutcomeImpl.ok(true);
    }

    /** The holidays of a scheme as stored (fixed ones with the date they were given); empty for an unknown scheme. */
    synchronized List<Holiday> getHolidays(int schemeId)
    {
        Scheme scheme = schemes.get(schemeId);
        return scheme == null ? new ArrayList<Holiday>() : new ArrayList<Holiday>(scheme.holidays);
    }

    private HolidayScheme view(Scheme scheme)
    {
        return new SchemeView(scheme.id, scheme.name, scheme.description, scheme.id == placements.defaultSchemeId(),
                placements.members(scheme.id).size());
    }

    private static final class Scheme
    {
        final int id;
        final String name;
        final String description;
        final List<StoredHoliday> holidays = new ArrayList<>();

        Scheme(int id, String name, String description)
        {
            this.id = id;
            this.name = name;
            this.description = description;
        }
    }

    private static final class SchemeView implements HolidayScheme
    {
        private final int id;
        private final String name;
        private final String description;
        private final boolean defaultScheme;
        private final int memberCount;

        SchemeView(int id, String name, String description, boolean defaultScheme, int memberCount)
        {
            this.id = id;
            this.name = name;
            this.description = description;
            this.defaultScheme = defaultScheme;
            this.memberCount = memberCount;
        }

        @Override
        public int getId()
        {
            return id;
        }

        @Override
        public String getName()
        {
            return name;
        }

        @Override
        public String getDescription()
        {
            return description;
        }

        @Override
        public boolean isDefaultScheme()
        {
            return defaultScheme;
        }

        @Override
        public int getMemberCount()
        {
            return memberCount;
        }
    }

    /** A stored holiday; {@link #on(LocalDate)} gives the same holiday on another day (a fixed one's yearly return). */
    static final class StoredHoliday implements Holiday
    {
        private final int id;
        private final int schemeId;
        private final String name;
        private final String description;
        private final long duration;
        private final Type type;
        private final LocalDate day;

        StoredHoliday(int id, int schemeId, String name, String description, long duration, Type type, LocalDate day)
        {
            this.id = id;
            this.schemeId = schemeId;
            this.name = name;
            this.description = description;
            this.duration = duration;
            this.type = type;
            this.day = day;
        }

        StoredHoliday on(LocalDate otherDay)
        {
            return new StoredHoliday(id, schemeId, name, description, duration, type, otherDay);
        }

        LocalDate getDay()
        {
            return day;
        }

        @Override
        public int getId()
        {
            return id;
        }

        @Override
        public int getSchemeId()
        {
            return schemeId;
        }

        @Override
        public String getName()
        {
            return name;
        }

        @Override
        public String getDescription()
        {
            return description;
        }

        @Override
        public long getDuration()
        {
            return duration;
        }

        @Override
        public Type getType()
        {
            return type;
        }

        @Override
        public Date getDate()
        {
            return day.toDate();
        }

        @Override
        public int compareTo(Holiday other)
        {
            return getDate().compareTo(other.getDate());
        }

        @Override
        public boolean equals(Object o)
        {
            return o instanceof StoredHoliday && ((StoredHoliday) o).id == id && ((StoredHoliday) o).day.equals(day);
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(id, day);
        }
    }
}
