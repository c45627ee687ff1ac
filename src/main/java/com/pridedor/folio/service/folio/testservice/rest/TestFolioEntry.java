/*
 * JAXB-serialisable bundle of one folio for tests. It holds the folio entry, its accounting,
 * working-days and scope settings, and its positions and expenses.
 */
package com.pridedor.folio.service.folio.testservice.rest;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.api.model.expense.Expense;
import com.pridedor.folio.web.rest.api.model.position.Position;
import com.pridedor.folio.web.rest.folio.FolioEntry;
import com.pridedor.folio.web.rest.folio.config.FolioAccountingEntry;
import com.pridedor.folio.web.rest.folio.config.ScopeEntry;
import com.pridedor.folio.web.rest.tempo.WorkingDaysEntry;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TestFolioEntry extends RestTemplate
{
    @XmlElement
    public FolioEntry folioEntry;

    @XmlElement
    public List<Position> positions;

    @XmlElement
    public List<Expense> expenses;

    @XmlElement
    public FolioAccountingEntry accountEntry;

    @XmlElement
    public WorkingDaysEntry workingDaysEntry;

    @XmlElement
    public ScopeEntry scopeEntry;

    /**
     * Creates empty lists so builders can call addAll without checking for null. The single-object
     * fields stay null until set.
     */
    public TestFolioEntry () {
        positions = Lists.newArrayList ();
        expenses = Lists.newArrayList ();
    }
}
