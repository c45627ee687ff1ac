/*
 * Abstract base for API models, holding the id and deletion date copied from an AbstractModel. It
 * extends RestTemplate so every subclass shares that type.
 */
package com.pridedor.folio.web.rest.api.model;

import com.pridedor.folio.model.AbstractModel;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.api.ApiDateAdapter;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
public abstract class Model extends RestTemplate
{
  @XmlElement
  public Long id;
  @XmlElement
  @XmlJavaTypeAdapter(ApiDateAdapter.class)
  public Date deletedOn;

  /**
   * Protected no-argument form, letting subclasses be built empty and then filled, for example
   * from request data.
   */
  protected Model()
  {
  }

  public Model(AbstractModel model)
  {
    this.id = model.getId();
    this.deletedOn = model.getDeletedDate();
  }
}
