/*
 * Builds the read-only JSON/XML view of one allocation. The constructor copies values from an
 * Allocation, resolves user keys to usernames through the UserRepository, formats dates as strings
 * and nests the assignee, scope, recurrence and approval sub-beans. Callers pass in the
 * already-built plan item, approval bean, total seconds and child beans, so nesting of child
 * allocations is assembled outside this class. Once built, the bean offers only getters.
 */
package com.pridedor.jira.plan.core.rest.api;

import com.google.common.collect.Lists;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.platform.api.annotation.Discouraged;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Jackson ignores any isEditable property when reading or writing this bean.
 */
@JsonIgnoreProperties("isEditable")
@XmlRootElement(name = "allocation")
public class AllocationBean
{

    @XmlAttribute
    private int id;

    @XmlElement
    private KeyTypePairBean assignee;

    @XmlElement
    private PlanItemBean planItem;

    @XmlElement
    private IdTypePairBean scope;

    /**
     * Holds a percentage, not a fraction; the constructor scales it.
     */
    @Deprecated
    @XmlAttribute
    Double commitment;

    @XmlAttribute
    private Long secondsPerDay;

    @XmlAttribute
    private boolean includeNonWorkingDays;

    @XmlElement
    String start;

    @XmlElement
    String startTime;

    @XmlElement
    String end;

    @XmlAttribute
    String description;

    @XmlElement
    long seconds;

    @XmlElement
    String created;

    @XmlElement
    String createdBy;

    @XmlElement
    String createdByKey;

    @XmlElement
    String updated;

    @XmlElement
    String updatedBy;

    @XmlElement
    private RecurrenceBean recurrence;

    @XmlElement
    private List<AllocationBean> children;

    @XmlElement
    private PlanApprovalBean planApproval;

    /**
     * Non-static inner class describing an allocation's recurrence; the outer constructor builds
     * one for every allocation, whether or not it recurs.
     */
    public class RecurrenceBean
    {
        @XmlElement
        private IdTypePairBean parent;

        @XmlAttribute
        private String endDate;

        @XmlAttribute
        private String rule;

        public RecurrenceBean()
        {

        }

        public RecurrenceBean(Allocation planRecurrence)
        {
            // An allocation with no parent gets a null parent here instead of an IdTypePairBean.
            Allocation parent = planRecurrence.getParent();
            this.parent =
                    (parent == null) ? null : new IdTypePairBean(parent.getId(), parent.getAssigneeType().getValue());
            if (planRecurrence.getRecurrenceEndDate() != null)
            {
                // Shifted back one day, so the string names the day before the recurrence end
                // date, the same shift the outer constructor applies to end.
                this.endDate = planRecurrence.getRecurrenceEndDate().minusDays(1).toString("yyyy-MM-dd");
            }
            this.rule = planRecurrence.getRule().getValue();
        }

        public String getRule()
        {
            return rule;
        }

        public String getEndDate()
        {
            return endDate;
        }

        public IdTypePairBean getParent()
        {
            return parent;
        }
    }

    /**
     * Assignee reference in which key holds the display value (a username for user assignees) and
     * userKey the raw assignee key. userKey has no getter but is still serialized through its
     * field annotation.
     */
    public static class KeyTypePairBean
    {
        @XmlAttribute
        private String key;

        @XmlAttribute
        private String type;

        @XmlAttribute
        private String userKey;

        public KeyTypePairBean()
        {
        }

        public KeyTypePairBean(String key, String userKey, String type)
        {
            this.key = key;
            this.userKey = userKey;
            this.type = type;
        }

        public String getKey()
        {
            return key;
        }

        public String getType()
        {
            return type;
        }
    }

    /**
     * No-arg constructor kept private, for use by the binding framework.
     */
    private AllocationBean()
    {

    }

    public AllocationBean(Allocation allocation, Double commitment, Long secondsPerDay, PlanItemBean planItem,
            PlanApprovalBean planApprovalBean, long seconds, List<AllocationBean> children, UserRepository userRepository)
    {
        this.id = allocation.getId();
        String createdByKey = allocation.getCreatedBy();

        // Only USER assignees are looked up. Any other type keeps the raw assignee key as its
        // name, and so does a null type, because USER.equals(null) is false.
        String assigneeName = AssigneeType.USER.equals(allocation.getAssigneeType()) ? this.getNameFromKey(
                userRepository, allocation.getAssigneeKey()) : allocation.getAssigneeKey();
        this.assignee =
                new KeyTypePairBean(assigneeName, allocation.getAssigneeKey(),
                        (allocation.getAssigneeType() != null) ? allocation.getAssigneeType().getValue() : null);
        this.planItem = planItem;
        this.scope = new IdTypePairBean(allocation.getScopeId(), allocation.getScopeType().getValue());

        if (commitment != null)
        {
            // Scales a fraction to a percentage, so 0.5 becomes 50.0; a null argument leaves the
            // field null.
            this.commitment = commitment * 100.0D;
        }
        // An explicit secondsPerDay argument wins over the allocation's own value.
        this.secondsPerDay = secondsPerDay != null ? secondsPerDay : allocation.getSecondsPerDay();
        this.includeNonWorkingDays = allocation.isIncludeNonWorkingDays();

        this.start = allocation.getStartDate().toString("yyyy-MM-dd");
        this.startTime =
                (allocation.getStartTimePerDay() != null) ? allocation.getStartTimePerDay().toString(
                        "HH:mm") : null;
        // Rendered as the day before the allocation's end date.
        this.end = allocation.getEndDate().minusDays(1).toString("yyyy-MM-dd");
        this.description = allocation.getDescription();
        this.seconds = seconds;
        this.created = allocation.getCreatedAt().toString("yyyy-MM-dd");
        // Both created-by and updated-by names fall back to the raw key when no user is found;
        // createdByKey keeps the key next to the resolved name.
        this.createdBy = this.getNameFromKey(userRepository, createdByKey);
        this.createdByKey = createdByKey;
        this.updated = allocation.getUpdatedAt().toString("yyyy-MM-dd");
        this.updatedBy = this.getNameFromKey(userRepository, allocation.getUpdatedBy());
        this.recurrence = new RecurrenceBean(allocation);
        // Null and empty child lists both leave children null, so no empty list is serialized. A
        // non-empty list is copied, so later changes to the caller's list do not show here.
        if (children != null && !children.isEmpty())
        {
            this.children = Lists.newArrayList(children);
        }
        this.planApproval = planApprovalBean;
    }

    public RecurrenceBean getRecurrence()
    {
        return recurrence;
    }

    public String getDescription()
    {
        return description;
    }

    public long getSeconds()
    {
        return seconds;
    }

    public String getCreatedBy()
    {
        return createdBy;
    }

    public String getUpdatedBy()
    {
        return updatedBy;
    }

    public String getCreated()
    {
        return created;
    }

    public String getUpdated()
    {
        return updated;
    }

    public List<AllocationBean> getChildren()
    {
        return children;
    }

    public int getId()
    {
        return id;
    }

    public PlanItemBean getPlanItem()
    {
        return planItem;
    }

    public IdTypePairBean getScope()
    {
        return scope;
    }

    @Discouraged(reason = "Do not use this for user-plans, only for team-plans", possibleAlternative = "secondsPerDay & includeNonWorkingDays")
    public Double getCommitment()
    {
        return commitment;
    }

    public Long getSecondsPerDay()
    {
        return secondsPerDay;
    }

    public boolean isIncludeNonWorkingDays()
    {
        return includeNonWorkingDays;
    }

    public KeyTypePairBean getAssignee()
    {
        return assignee;
    }

    public String getStart()
    {
        return start;
    }

    public String getStartTime()
    {
        return startTime;
    }

    public String getEnd()
    {
        return end;
    }

    public PlanApprovalBean getPlanApproval()
    {
        return planApproval;
    }

    /**
     * Returns the username for a key, or the key itself when the repository finds no such user.
     */
    private String getNameFromKey(UserRepository userRepository, String userKey)
    {
        TempoUser user = userRepository.getUserByKey(userKey);
        return (user != null ? user.getUsername() : userKey);
    }

    /**
     * Id and type pair, used for the allocation scope and for a recurrence parent.
     */
    public static class IdTypePairBean
    {
        @XmlAttribute
        private long id;

        @XmlAttribute
        private String type;

        public IdTypePairBean()
        {
        }

        public IdTypePairBean(long scopeId, String scopeType)
        {
            this.id = scopeId;
            this.type = scopeType;
        }

        public long getId()
        {
            return id;
        }

        public String getType()
        {
            return type;
        }
    }
}
