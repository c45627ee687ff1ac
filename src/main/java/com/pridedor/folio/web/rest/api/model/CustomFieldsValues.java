/*
 * Carries custom field values as a map from field id to raw string. It turns them into
 * CustomFieldEntry objects by looking up each id's definition on a domain folio.
 * toCustomFieldEntries resolves ids through folio.getCustomField and keeps each field's own type.
 * toFolioCustomFieldEntries resolves them through folio.getFolioCustomField and stamps every entry
 * as FOLIO.
 */
package com.pridedor.folio.web.rest.api.model;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.foliocustomfield.FolioCustomField;
import com.pridedor.folio.web.rest.ValueEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;

import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CustomFieldsValues
{
  /**
   * Keys are custom field ids and values are unparsed strings, which are wrapped in ValueEntry
   * during conversion.
   */
  @XmlElement
  public Map<Long, String> values;

  /**
   * Leaves values null. It must be filled, for instance by deserialization, before either
   * conversion method is called.
   */
  public CustomFieldsValues()
  {
  }

  public CustomFieldsValues(Map<Long, String> customFieldValues)
  {
    this.values = customFieldValues;
  }

  public List<CustomFieldEntry> toCustomFieldEntries(com.pridedor.folio.model.Folio folio)
  {
    List<CustomFieldEntry> customFieldEntries = Lists.newArrayList();
    // An id with no matching definition on the folio is skipped without error. For example, values
    // {5:"a", 9:"b"} where only field 5 exists yield one entry.
    for (Map.Entry<Long, String> customFieldEntry : values.entrySet())
    {
      com.pridedor.folio.model.customfield.CustomField customField = folio.getCustomField(customFieldEntry.getKey());
      if (customField != null)
      {
        ValueEntry value = new ValueEntry(customFieldEntry.getValue());
        customFieldEntries.add(CustomFieldEntry.entryFrom(customFieldEntry.getKey(), folio.getId(), customField.getFieldStyle(), customField.getFieldOptions(), customField.getName(), value, customField.getType(), customField.isRequired()));
      }
    }
    return customFieldEntries;
  }

  /**
   * Same walk as toCustomFieldEntries but against the folio-level custom field definitions.
   */
  public List<CustomFieldEntry> toFolioCustomFieldEntries(com.pridedor.folio.model.Folio folio)
  {
    List<CustomFieldEntry> customFieldEntries = Lists.newArrayList();
    for (Map.Entry<Long, String> customFieldEntry : values.entrySet())
    {
      FolioCustomField customField = folio.getFolioCustomField(customFieldEntry.getKey());
      if (customField != null)
      {
        ValueEntry value = new ValueEntry(customFieldEntry.getValue());
        // Every entry is given the FOLIO type regardless of the definition, unlike
        // toCustomFieldEntries, which passes the definition's own type.
        customFieldEntries.add(CustomFieldEntry.entryFrom(customFieldEntry.getKey(), folio.getId(), customField.getFieldStyle(), customField.getFieldOptions(), customField.getName(), value, CustomFieldType.FOLIO, customField.isRequired()));
      }
    }
    return customFieldEntries;
  }

}
