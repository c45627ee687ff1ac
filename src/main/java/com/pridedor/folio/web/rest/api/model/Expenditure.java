/*
 * Abstract API base for expenditures, copying the folio id, baseline id, name, reporter,
 * description and account key from a domain expenditure. The JsonSubTypes annotation names
 * Position and Expense as the concrete types for Jackson. validate gives subclasses a hook that
 * here reports nothing.
 */
package com.pridedor.folio.web.rest.api.model;

import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.ErrorCollectionUtils;
import com.pridedor.folio.web.rest.api.model.expense.Expense;
import com.pridedor.folio.web.rest.api.model.position.Position;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonSubTypes;

@XmlRootElement
@JsonSubTypes({@JsonSubTypes.Type(value = Position.class), @JsonSubTypes.Type(value = Expense.class)})
public abstract class Expenditure extends Model
{
  @XmlElement
  public Long folioId;
  @XmlElement
  public String name;
  @XmlElement
  public String reporter;
  @XmlElement
  public String description;
  @XmlElement
  public Long baselineId;
  @XmlElement
  public CustomFieldsValues customFields;
  @XmlElement
  public String accountKey;

  // No-argument form used when the object is filled from a request body rather than from the
  // domain.
  public Expenditure()
  {
    super();
  }

  // customFields is not filled from the domain expenditure here and stays null unless set
  // elsewhere.
  public Expenditure(com.pridedor.folio.model.expense.Expenditure expenditure)
  {
    super(expenditure);
    folioId = expenditure.getFolioId();
    baselineId = expenditure.getBaselineId();
    name = expenditure.getName();
    reporter = expenditure.getReporter();
    description = expenditure.getDescription();
    accountKey = expenditure.getAccountKey();
  }

  // Returns an empty error collection. The method is public and non-final, so subclasses can
  // supply their own checks.
  public ErrorCollection validate(FolioUser user)
  {
    return ErrorCollectionUtils.noErrors();
  }
}
