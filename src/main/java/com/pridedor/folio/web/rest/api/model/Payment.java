/*
 * API view of one payment on an expenditure, exposing its date and amounts. The effort, overtime,
 * total and rate figures are filled only for positions. fromModels converts a list of domain
 * payments in order.
 */
package com.pridedor.folio.web.rest.api.model;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.web.rest.api.ApiDateAdapter;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
public class Payment
{
  @XmlElement
  @XmlJavaTypeAdapter(ApiDateAdapter.class)
  public Date date;
  @XmlElement
  public BigDecimal amount;
  @XmlElement
  public BigDecimal effort;
  @XmlElement
  public BigDecimal overtimeAmount;
  @XmlElement
  public BigDecimal overtimeEffort;
  @XmlElement
  public BigDecimal rate;
  @XmlElement
  public BigDecimal totalAmount;
  @XmlElement
  public BigDecimal totalEffort;

  public Payment(com.pridedor.folio.model.expense.Payment payment)
  {
    date = payment.getDate().toDate();
    // Each figure is passed through MathUtils.scaled with a scale argument of 4 and
    // BigDecimal.ZERO as the other argument.
    amount = MathUtils.scaled(payment.getRegularHoursAmount(), 4, BigDecimal.ZERO);

    // Only payments whose expenditure is a domain Position get the effort, overtime, total and
    // rate figures. For any other expenditure those fields stay null, and only date and amount are
    // set.
    if (payment.getExpenditure() instanceof Position)
    {
      effort = MathUtils.scaled(payment.getRegularHoursEffort(), 4, BigDecimal.ZERO);
      overtimeAmount = MathUtils.scaled(payment.getOtAmount(), 4, BigDecimal.ZERO);
      overtimeEffort = MathUtils.scaled(payment.getOtEffort(), 4, BigDecimal.ZERO);
      // totalAmount comes from getAmount, while amount above comes from getRegularHoursAmount. For
      // a position, the two can therefore differ by the overtime part.
      totalAmount = MathUtils.scaled(payment.getAmount(), 4, BigDecimal.ZERO);
      totalEffort = MathUtils.scaled(payment.getEffort(), 4, BigDecimal.ZERO);
      rate = MathUtils.scaled(payment.getWage(), 4, BigDecimal.ZERO);
    }
  }

  /**
   * Lists.newArrayList copies the lazy transform once, so each Payment is built a single time, in
   * input order.
   */
  public static List<Payment> fromModels(List<com.pridedor.folio.model.expense.Payment> payments)
  {
    return Lists.newArrayList(Iterables.transform(payments, new Function<com.pridedor.folio.model.expense.Payment, Payment>()
    {
      @Override
      public Payment apply(com.pridedor.folio.model.expense.Payment payment)
      {
        return new Payment(payment);
      }
    }));
  }
}
