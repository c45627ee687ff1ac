/*
 * JAXB-bound status entry that reports whether the agile integration is available and whether it
 * can be edited.
 */
package com.pridedor.folio.web.client.agile;

import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AgileEntry extends RestTemplate {
  
  @XmlElement
  public boolean isAvailable;
  
  @XmlElement
  public boolean canEdit;
  
}
