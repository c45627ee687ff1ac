/*
 * Minimal API view of a folio, holding its name, status, owner key and start, end and closed
 * dates. It is used directly in portfolio listings and extended by Folio.
 */
package com.pridedor.folio.web.rest.api.model;

import com.pridedor.folio.web.rest.api.ApiDateAdapter;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public class FolioBasic extends Model
{
  @XmlElement
  public String name;
  @XmlElement
  @XmlJavaTypeAdapter(ApiDateAdapter.class)
  public Date startDate;
  @XmlElement
  @XmlJavaTypeAdapter(ApiDateAdapter.class)
  public Date endDate;
  @XmlElement
  @XmlJavaTypeAdapter(ApiDateAdapter.class)
  public Date closedDate;
  @XmlElement
  public String owner;

  @XmlElement
  public String status;

  public FolioBasic()
  {
  }

  /**
   * Converts the domain's date values to java.util.Date. Start and end dates must be non-null,
   * while a missing closed date is kept as null.
   */
  public FolioBasic(com.pridedor.folio.model.Folio folio)
  {
    super(folio);
    this.status = folio.getStatus();
    this.name = folio.getName();

    this.closedDate = folio.getClosedDate() != null ? folio.getClosedDate().toDate() : null;
    this.owner = folio.getOwnerUserKey();
    this.startDate = folio.getStartDate().toDate();
    this.endDate = folio.getEndDate().toDate();
  }
}
