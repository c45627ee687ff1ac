/*
 * Turns domain baselines into JAXB/JSON transfer objects by copying the approver, the creation
 * date, the description, the expenditure type, the folio id and the name. The id and deletion date
 * come from the Model superclass. fromModels applies the copying constructor to a whole list.
 */
package com.pridedor.folio.web.rest.api.model;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.web.rest.api.ApiDateAdapter;

import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
public class Baseline extends Model
{
  @XmlElement
  public String approvedBy;
  @XmlElement
  @XmlJavaTypeAdapter(ApiDateAdapter.class)
  public Date created;
  @XmlElement
  public String description;
  @XmlElement
  public ExpenditureCollectionType expenditureType;
  @XmlElement
  public Long folioId;
  @XmlElement
  public String name;

  /**
   * Reads the domain getters once, so later changes to the domain baseline are not reflected in
   * this object.
   */
  public Baseline(com.pridedor.folio.model.expense.Baseline baselineModel)
  {
    super(baselineModel);
    this.approvedBy = baselineModel.getApprovedBy();
    // The created date is stored as returned, with no conversion call, and is written out through
    // ApiDateAdapter.
    this.created = baselineModel.getCreated();
    this.description = baselineModel.getDescription();
    this.expenditureType = baselineModel.getExpenditureType();
    this.folioId = baselineModel.getFolioId();
    this.name = baselineModel.getName();
  }

  /**
   * Iterables.transform returns a lazy view. Lists.newArrayList walks that view once, so each
   * Baseline is built exactly once, in input order. An empty input gives an empty list.
   */
  public static List<Baseline> fromModels(List<com.pridedor.folio.model.expense.Baseline> baselines)
  {
    return Lists.newArrayList(Iterables.transform(baselines, new Function<com.pridedor.folio.model.expense.Baseline, Baseline>()
    {
      @Override
      public Baseline apply(com.pridedor.folio.model.expense.Baseline baseline)
      {
        return new Baseline(baseline);
      }
    }));
  }
}
