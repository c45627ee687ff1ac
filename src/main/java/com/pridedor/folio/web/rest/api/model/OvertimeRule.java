/*
 * API view of an overtime rule, holding its name, regular hours, coefficient and frequency as
 * text.
 */
package com.pridedor.folio.web.rest.api.model;

import com.pridedor.folio.model.expense.OTRule;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class OvertimeRule extends Model
{
  @XmlElement
  public String name;
  @XmlElement
  public BigDecimal regularHours;
  @XmlElement
  public String frequency;
  @XmlElement
  public BigDecimal coefficient;

  public OvertimeRule(OTRule otRule)
  {
    super(otRule);
    name = otRule.getName();
    regularHours = otRule.getRegularHours();
    coefficient = otRule.getCoefficient();
    // The frequency is stored as its toString form, so getFrequency must be non-null.
    frequency = otRule.getFrequency().toString();
  }
}
