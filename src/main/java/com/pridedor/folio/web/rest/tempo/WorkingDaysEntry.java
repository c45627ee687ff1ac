/*
 * Groups a folio's working-time settings for transfer: its non-working days, workload and holiday
 * scheme entries, edit flag, linked board id and a sync flag. nwds starts as an empty list, so it
 * is non-null until reassigned.
 */
package com.pridedor.folio.web.rest.tempo;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.config.NonWorkingDayEntry;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class WorkingDaysEntry extends RestTemplate  {

    @XmlElement
    public Long folioId;

    @XmlElement
    public List<NonWorkingDayEntry> nwds = Lists.newArrayList();

    @XmlElement
    public WorkloadSchemeEntry workloadScheme;

    @XmlElement
    public HolidaySchemeEntry holidayScheme;

    @XmlElement
    public boolean canEdit;

    @XmlElement
    public Long linkedBoardId;

    @XmlElement
    public boolean isSynchedWithJIRA;
}
