package com.pridedor.folio.web.rest.api;

import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;

/**
 * Dates of the REST API as ISO text, e.g. 2024-03-05; the time of day is not carried.
 */
public class ApiDateAdapter extends XmlAdapter<String, Date>
{
  @Override
  public Date unmarshal(String value)
  {
    // Blank text gives null. The text must be a plain yyyy-MM-dd date; the Date is the start of
    // that day in the default time zone.
    return StringUtils.isBlank(value) ? null : LocalDate.parse(value.trim()).toDate();
  }

  @Override
  public String marshal(Date date)
  {
    // The day is read in the default time zone, so a round trip keeps the day only on machines
    // that share that zone.
    return date == null ? null : new LocalDate(date).toString();
  }
}
