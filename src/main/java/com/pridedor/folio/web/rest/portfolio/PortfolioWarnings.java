package com.pridedor.folio.web.rest.portfolio;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.RestTemplate;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Warnings shown on a portfolio, such as duplicate or restricted folios; already translated.
 */
@XmlRootElement
public class PortfolioWarnings extends RestTemplate {
	/**
	 * Starts as an empty list, never null, so addWarning needs no setup.
	 */
	@XmlElement
	public List<String> warnings = Lists.newArrayList();

	public void addWarning(String warning) {
		// No duplicate check; warnings keep the order they were added in.
		warnings.add(warning);
	}
}
