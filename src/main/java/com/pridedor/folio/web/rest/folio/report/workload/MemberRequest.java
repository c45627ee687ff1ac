/*
 * Holds the role ids of a member request; the list starts empty, not null, so unset input iterates
 * as nothing.
 */
package com.pridedor.folio.web.rest.folio.report.workload;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.RestTemplate;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MemberRequest extends RestTemplate {

    @XmlElement
    public List<Integer> roles = Lists.newArrayList();
}
