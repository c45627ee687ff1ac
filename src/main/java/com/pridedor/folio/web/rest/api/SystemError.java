/*
 * Wraps one error message in a JAXB root element, built through the static systemError factory.
 */
package com.pridedor.folio.web.rest.api;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SystemError
{
  @XmlElement
  public String error;

  private SystemError(String error)
  {
    this.error = error;
  }

  public static SystemError systemError(String error)
  {
    return new SystemError(error);
  }
}
