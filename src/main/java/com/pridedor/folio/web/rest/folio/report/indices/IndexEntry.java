/*
 * Wraps one index for serialization: its value, its type and a nested label entry built from that
 * type. The constructor copies the value and derives a TypeEntry whose four label fields come from
 * EVMCostLabels.keyOf.
 */
package com.pridedor.folio.web.rest.folio.report.indices;

import com.pridedor.folio.model.indexes.Index;
import com.pridedor.folio.model.indexes.IndexType;
import com.pridedor.folio.service.i18n.labels.EVMCostLabels;
import com.pridedor.folio.web.rest.RestTemplate;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;

public class IndexEntry extends RestTemplate {

	@XmlElement
	public TypeEntry type;

	@XmlElement
	public BigDecimal value;

	@XmlElement
	public IndexType indexType;

	/**
	 * Kept for JAXB, which needs a no-argument constructor.
	 */
	private IndexEntry() {
	}

	public IndexEntry(Index index) {
		final BigDecimal val = index.getValue();
		// A null index value becomes zero, so this field is not null after construction.
		value = val != null ? val : BigDecimal.ZERO;
		indexType = index.getType();
		type = new TypeEntry(indexType);

	}

	/**
	 * A non-static inner class, so each instance is tied to an enclosing IndexEntry. Formula and
	 * acronym have no XmlElement and are exposed only through getters.
	 */
	public class TypeEntry extends RestTemplate {

		@XmlElement
		public String key;

		@XmlElement
		public String description;

		private String formula;

		private String acronym;

		public TypeEntry(IndexType indexType) {
			key = EVMCostLabels.keyOf(indexType.getLabel());
			description = EVMCostLabels.keyOf(indexType.getDescription());
			formula = EVMCostLabels.keyOf(indexType.getFormula());
			acronym = EVMCostLabels.keyOf(indexType.getAcronym());
		}

		public String getKey() {
			return key;
		}

		public String getDescription() {
			return description;
		}

		public String getFormula() {
			return formula;
		}

		public String getAcronym() {
			return acronym;
		}
	}
}
