/*
 * Describes one custom field definition for the API. It holds the field's name, type, style,
 * option list and required flag, copied from an ICustomField.
 */
package com.pridedor.folio.web.rest.api.model;

import com.pridedor.folio.model.AbstractModel;
import com.pridedor.folio.model.customfield.CustomFieldStyle;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.customfield.ICustomField;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CustomField extends Model
{
  @XmlElement
  public String name;
  @XmlElement
  public CustomFieldStyle style;
  @XmlElement
  public List<String> options;
  @XmlElement
  public CustomFieldType type;
  @XmlElement
  public boolean required;

  public CustomField(ICustomField customField)
  {
    // The cast requires every ICustomField passed in to also extend AbstractModel, or a
    // ClassCastException is thrown. The id and deletion date are taken from that cast.
    super((AbstractModel) customField);
    this.name = customField.getName();
    this.type = customField.getType();
    this.style = customField.getFieldStyle();
    // The options list is assigned directly from the getter, with no copying call here.
    this.options = customField.getFieldOptions();
    this.required = customField.isRequired();
  }
}
