/*
 * Model of one non-working day, carrying a date and a holiday scheme id. It offers factories from
 * Joda or java.util dates, builds the column map NwdDao uses to insert a row, and orders days by
 * date alone.
 */
package com.pridedor.folio.model;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.audit.ReplicableModel;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.joda.time.LocalDate;

@Label("kt.folio.holiday")
public class Nwd extends ReplicableModel<Nwd> implements Comparable<Nwd> {

	private static final long serialVersionUID = -6855452742228710583L;

	public static final String DATE = "DATE";
	public static final String FOLIO_ID = "FOLIO_ID";


	private LocalDate date;
	private Integer holidaySchemeId;

	/**
	 * AbstractModel's fields followed by DATE and FOLIO_ID; NwdDao uses this as the select list.
	 */
	public static String[] fields() {
		return (String[]) ArrayUtils.addAll(AbstractModel.fields(), new String[]{DATE, FOLIO_ID});
	}

	public Nwd(final Long id) {
		super(id);
	}

	/**
	 * The id is null, so the result stands for a day that has not been stored yet.
	 */
	public static Nwd asNonWorkingDay(LocalDate date) {
		Nwd nonWorkingDay = new Nwd(null);
		nonWorkingDay.setDate(date);
		return nonWorkingDay;
	}

	public static Nwd asNonWorkingDay(Date date) {
		return  asNonWorkingDay(new LocalDate(date));
	}

	/**
	 * Only the date is carried over; the copy has a null id and no holiday scheme id.
	 */
	@Override
	public Nwd copy() {
		Nwd nwd = new Nwd(null);
		nwd.setDate(date);
		return nwd;
	}

	public LocalDate getDate() {
		return date;
	}

	public void setDate(final LocalDate date) {
		this.date = date;
	}

	public Integer getHolidaySchemeId() {
		return holidaySchemeId;
	}

	public void setHolidaySchemeId(Integer holidaySchemeId) {
		this.holidaySchemeId = holidaySchemeId;
	}

	/**
	 * Keys match the column names in fields(). The date is stored as a java.util.Date, so a null
	 * date throws here.
	 */
	public static Map<String, Object> createFieldsMap(LocalDate date, Long folioId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(DATE, date.toDate());
		map.put(FOLIO_ID, folioId);
		return map;
	}

	/**
	 * A null collection gives an empty list; otherwise the dates come out in the collection's
	 * iteration order, nulls included.
	 */
	public static List<LocalDate> datesFrom(Collection<Nwd> nonWorkingDays) {
		if (nonWorkingDays == null) {
			return Lists.newArrayList();
		}
		return Lists.newArrayList(Iterables.transform(nonWorkingDays, new Function<Nwd, LocalDate>() {
			@Override
			public LocalDate apply(Nwd nwd) {
				return nwd.date;
			}
		}));
	}

	/**
	 * Compares dates only, so two days with different ids but the same date compare as 0. A null
	 * argument returns -1, placing this day before it.
	 */
	@Override
	public int compareTo(Nwd nwd) {
		if (nwd == null) {
			return -1;
		}
		return date.compareTo(nwd.date);
	}

}
