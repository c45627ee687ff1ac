/*
 * The summary section of an overview: owner with an edit-warning flag, current filter, name,
 * description, earned field, total effort, the general and scope item lists, and the folio's
 * custom field values.
 */
package com.pridedor.folio.web.rest.folio.overview;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.folio.CustomFieldGroup;
import com.pridedor.folio.web.rest.folio.OverviewSectionEntry;
import com.pridedor.folio.web.rest.folio.SavedFilterEntry;
import com.pridedor.folio.web.rest.folio.UserEntry;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SummaryEntry extends OverviewSectionEntry {
    @XmlElement
    public UserEntry owner;

    @XmlElement
    public boolean warnBeforeEditingOwner;

    @XmlElement
    public SavedFilterEntry currentFilter;

    @XmlElement
    public String name;

    @XmlElement
    public String description;

    @XmlElement
    public OverviewItemEntry earnedField;

    @XmlElement
    public TotalEffortEntry totalEffort;

    /**
     * Both lists start empty rather than null, so callers can append items without a null check.
     */
    @XmlElement
    public List<OverviewItemEntry> general = Lists.newArrayList();

    @XmlElement
    public List<OverviewItemEntry> scope = Lists.newArrayList();

    @XmlElement
    public CustomFieldGroup folioCustomFieldValues;
}
