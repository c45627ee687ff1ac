/*
 * Groups custom field definitions by their CustomFieldType into a map of type to list, for
 * serialization as one document.
 */
package com.pridedor.folio.web.rest.api.model;

import com.google.common.collect.Maps;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.customfield.ICustomField;
import com.pridedor.folio.web.rest.RestTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CustomFields extends RestTemplate
{
  @XmlElement
  public Map<CustomFieldType, List<CustomField>> customFields = Maps.newHashMap();

  public CustomFields(List<ICustomField> customFields)
  {
    for (ICustomField customField : customFields)
    {
      // Creates a type's list the first time that type appears. Each field is then appended, so
      // within a type the input order is kept. The map's key order is unspecified because it is a
      // HashMap.
      if (!this.customFields.containsKey(customField.getType()))
      {
        this.customFields.put(customField.getType(), new ArrayList<CustomField>());
      }
      this.customFields.get(customField.getType()).add(new CustomField(customField));
    }
  }
}
