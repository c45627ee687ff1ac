/*
 * Request parameters for an indices report: the folio, grouping frequency, graph kind, a label,
 * whether sensitive data is hidden, and the expenditure collection types. Types starts as an empty
 * mutable list rather than null, so callers can add to it directly.
 */
package com.pridedor.folio.web.rest.folio.report.indices;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.GroupingFrequency;
import com.pridedor.folio.model.indexes.GraphType;
import com.pridedor.folio.web.rest.RestTemplate;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class IndicesParamEntry extends RestTemplate {

	@XmlElement
	public Long folioId;

	@XmlElement
	public GroupingFrequency frequency;

	@XmlElement
	public GraphType graph;

	@XmlElement
	public String label;

	@XmlElement
	public boolean hideSensibleData;

	@XmlElement
	public List<ExpenditureCollectionType> types = Lists.newArrayList();
}
