/*
 * Converts a domain allocation into a JAXB/JSON transfer object holding a date range and a
 * percentage, and back into an AllocationEntry for the team view. The copying constructor and
 * toAllocationList build API objects from domain rows. toAllocationEntry goes the other way,
 * turning the stored dates into strings through DateFormattingService.
 */
package com.pridedor.folio.web.rest.api.model;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.web.rest.api.ApiDateAdapter;
import com.pridedor.folio.web.rest.folio.team.AllocationEntry;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
public class Allocation extends Model
{
  @XmlElement
  @XmlJavaTypeAdapter(ApiDateAdapter.class)
  public Date startDate;
  @XmlElement
  @XmlJavaTypeAdapter(ApiDateAdapter.class)
  public Date endDate;
  @XmlElement
  public BigDecimal percentage;

  public Allocation()
  {
  }

  /**
   * The domain allocation's start date, end date and percentage are all dereferenced here, so each
   * must be non-null.
   */
  public Allocation(com.pridedor.folio.model.member.Allocation allocation)
  {
    super(allocation);
    this.startDate = allocation.getStartDate().toDate();
    this.endDate = allocation.getEndDate().toDate();
    // A percentage equal to zero by compareTo, such as 0 or 0.00, is rescaled to four places with
    // HALF_UP and becomes 0.0000. Any nonzero value keeps its own scale, so 12.5 stays 12.5.
    this.percentage = allocation.getPercentage().compareTo(BigDecimal.ZERO) == 0 ?
      allocation.getPercentage().setScale(4, RoundingMode.HALF_UP) : allocation.getPercentage();
  }

  public AllocationEntry toAllocationEntry(FolioUser user, DateFormattingService datePickerHelper)
  {
    AllocationEntry allocationEntry = new AllocationEntry();
    allocationEntry.id = id;
    allocationEntry.startDate = datePickerHelper.parseDateToString(startDate);
    allocationEntry.endDate = datePickerHelper.parseDateToString(endDate);
    // A missing percentage, as in a request body that omits it, defaults to a full weight of
    // 100.0000.
    allocationEntry.weight = percentage != null ? percentage : BigDecimal.valueOf(100.0).setScale(4, RoundingMode.HALF_UP);
    return allocationEntry;
  }

  /**
   * Builds the list in input order, one API allocation per domain row. An empty input yields an
   * empty list.
   */
  public static List<Allocation> toAllocationList(List<com.pridedor.folio.model.member.Allocation> allocationModels)
  {
    List<Allocation> allocations = Lists.newArrayList();
    for (com.pridedor.folio.model.member.Allocation allocation : allocationModels)
    {
      allocations.add(new Allocation(allocation));
    }
    return allocations;
  }
}
