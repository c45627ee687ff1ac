// Replacement for the core add-on's DayScheduleBean: one schedule day as REST content.
package com.pridedor.core.userschedule.rest;

import com.pridedor.core.userschedule.api.DaySchedule;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class DayScheduleBean
{
    @XmlAttribute
    private String date;

    @XmlAttribute
    private String type;

    @XmlAttribute
    private long requiredSeconds;

    /** The holiday's name on a holiday, else null. */
    @XmlAttribute
    private String holidayName;

    public DayScheduleBean(DaySchedule daySchedule)
    {
        date = daySchedule.getDate().toString("yyyy-MM-dd");
        type = daySchedule.getType().name();
        requiredSeconds = daySchedule.getRequiredSeconds();
        holidayName = daySchedule.getHoliday() != null ? daySchedule.getHoliday().getName() : null;
    }
}
