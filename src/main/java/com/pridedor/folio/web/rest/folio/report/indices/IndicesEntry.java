/*
 * Holds the earned-value figures for one date: actual cost, earned value, planned value, earned
 * schedule, actual time and planned duration. It also holds the index entries computed for that
 * date. The date is stored as epoch milliseconds and rebuilt when read, and getIndex looks up one
 * entry by its type.
 */
package com.pridedor.folio.web.rest.folio.report.indices;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.pridedor.folio.model.indexes.IndexType;
import com.pridedor.folio.web.rest.RestTemplate;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.joda.time.LocalDate;

@XmlRootElement
public class IndicesEntry extends RestTemplate {

	@XmlElement
	public Long timestamp;

	@XmlElement
	public BigDecimal actualCost;

	@XmlElement
	public BigDecimal earnedValue;

	@XmlElement
	public BigDecimal plannedValue;

	@XmlElement
	public BigDecimal earnedSchedule;

	@XmlElement
	public BigDecimal actualTime;

	@XmlElement
	public List<IndexEntry> indices;

	@XmlElement
	public BigDecimal plannedDuration;

	private IndicesEntry() {
		// no param constructor
	}

	public IndicesEntry(LocalDate date, BigDecimal ac, BigDecimal ev, BigDecimal pv, BigDecimal es, BigDecimal at,
			BigDecimal pd, List<IndexEntry> indices) {
		// Converts the date to the start of that day in the default time zone, then to epoch
		// milliseconds. getDate reverses this conversion.
		this.timestamp = date.toDate().getTime();
		this.actualCost = ac;
		this.earnedValue = ev;
		this.plannedValue = pv;
		this.earnedSchedule = es;
		this.actualTime = at;
		this.plannedDuration = pd;
		this.indices = indices;

	}

	public List<IndexEntry> getIndices() {
		return indices;
	}

	/**
	 * Scans the list in order and returns the first entry whose indexType equals type, or null
	 * when none matches. The indices list itself must not be null.
	 */
	public IndexEntry getIndex(final IndexType type) {
		return Iterables.find(indices, new Predicate<IndexEntry>() {
			@Override
			public boolean apply(IndexEntry entry) {
				return entry.indexType.equals(type);
			}
		}, null);
	}

	/**
	 * Rebuilds the date from the stored milliseconds using the default time zone.
	 */
	public LocalDate getDate() {
		return new LocalDate(timestamp);
	}

	public BigDecimal getActualCost() {
		return actualCost;
	}

	public BigDecimal getEarnedValue() {
		return earnedValue;
	}

	public BigDecimal getPlannedValue() {
		return plannedValue;
	}

	public BigDecimal getEarnedSchedule() {
		return earnedSchedule;
	}

	public BigDecimal getActualTime() {
		return actualTime;
	}

	public BigDecimal getPlannedDuration() {
		return plannedDuration;
	}
}
