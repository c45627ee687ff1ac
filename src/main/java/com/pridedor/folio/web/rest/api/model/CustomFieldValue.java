package com.pridedor.folio.web.rest.api.model;

import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.ValueEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One folio custom field value, by field id, as sent over REST.
 */
@XmlRootElement
public class CustomFieldValue extends RestTemplate
{
  /**
   * The custom field's id; the definition is looked up elsewhere.
   */
  @XmlElement
  public Long id;
  @XmlElement
  public String value;

  /**
   * No-argument constructor for XML and JSON binding.
   */
  public CustomFieldValue()
  {
  }

  /**
   * Value-only entry; the caller fills in the field's definition it needs.
   */
  public CustomFieldEntry toCustomFieldEntry()
  {
    return CustomFieldEntry.fieldValue(id, new ValueEntry(value));
  }
}
