/*
 * JAXB-annotated holder for the global settings sent to clients in one response. It covers number,
 * currency and date formatting, the current user, attachment limits, import/export formats, hidden
 * standard fields, custom fields, calendar text, agile status, the Jira version array and license
 * flags. All fields are public, and whoever builds the model fills them directly.
 * `GlobalConfigurationResource.getConfig` overwrites `isTestRunning` and `agile` after the service
 * returns the model. The nested `Locale` turns comma-separated i18n texts into arrays, and
 * `AttachmentsConfigurationEntry` carries the attachment size limit.
 */
package com.pridedor.folio.web.rest.global;

import com.google.common.collect.Lists;
import com.pridedor.folio.currency.rest.CurrencyBean;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.client.agile.AgileEntry;
import com.pridedor.folio.web.rest.CurrencyEntry;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.UserEntry;
import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class GlobalConfigurationEntry extends RestTemplate {

	/**
	 * Nested entry whose only content is the maximum attachment file size, serialized under
	 * `attachmentsConfig`.
	 */
	@XmlRootElement
	public static class AttachmentsConfigurationEntry extends RestTemplate {

		@XmlElement
		public int maximumAttachmentFileSize;

		/**
		 * Writes the same public field that callers may also assign directly.
		 */
		public void setMaximumAttachmentFileSize(int maxAttachmentSize) {
			this.maximumAttachmentFileSize = maxAttachmentSize;
		}
	}

	@XmlElement
	public String numberGroupingSeparator;

	@XmlElement
	public String numberDecimalSeparator;

	@XmlElement
	public String effortSymbol;

	@XmlElement
	public Boolean currencySymbolPlacementPrefix;

	@XmlElement
	public String datePickerFormat;

	@XmlElement
	public Boolean useISO8601;

	/**
	 * Kept as text, not a `Boolean`. `getConfig` copies the system property string into it, so it
	 * holds "false" when the property is unset.
	 */
	@XmlElement
	public String isTestRunning;

	@XmlElement
	public Boolean isJIMSupported;

	@XmlElement
	public UserEntry user; // The current logged-in user

	@XmlElement
	public Long unknownAvatarId; // Avatar ID for an unknown user

	@XmlElement
	public AttachmentsConfigurationEntry attachmentsConfig;

	@XmlElement
	public ImportExportFormatEntry importExportFormats;

	/**
	 * Starts as an empty list, so code filling the model can add entries without a null check;
	 * `customFields` below follows the same rule.
	 */
	@XmlElement
	public List<String> hiddenStdFields = Lists.newArrayList();

	@XmlElement
	public String fiscalYear;

	@XmlElement
	public List<CustomFieldEntry> customFields = Lists.newArrayList();

	/**
	 * Calendar labels for the date picker, built from translated texts by `create`.
	 */
	@XmlRootElement
	public static class Locale extends RestTemplate {

		/**
		 * I18n keys looked up by `create`. Each of the first five holds a comma-separated list,
		 * while `WEEK_MIN` is used whole.
		 */
		public static final String DAYS = "kt.folio.calendar.days";
		public static final String DAYS_SHORT = "kt.folio.calendar.daysShort";
		public static final String DAYS_MIN = "kt.folio.calendar.daysMin";
		public static final String MONTHS = "kt.folio.calendar.months";
		public static final String MONTHS_SHORT = "kt.folio.calendar.monthsShort";
		public static final String WEEK_MIN = "kt.folio.calendar.weekMin";

		@XmlElement
		public String[] days;

		@XmlElement
		public String[] daysShort;

		@XmlElement
		public String[] daysMin;

		@XmlElement
		public String[] months;

		@XmlElement
		public String[] monthsShort;

		@XmlElement
		public String weekMin;

		/**
		 * Splits each list text on commas with nothing trimmed, so "Sun, Mon" yields "Sun" and "
		 * Mon" with a leading space. Trailing empty pieces are dropped by `String.split`:
		 * "Jan,Feb," gives two elements.
		 */
		public static Locale create(final I18n i18n) {
			final Locale locale = new Locale();
			locale.days = i18n.getText(DAYS).split(",");
			locale.daysShort = i18n.getText(DAYS_SHORT).split(",");
			locale.daysMin = i18n.getText(DAYS_MIN).split(",");
			locale.months = i18n.getText(MONTHS).split(",");
			locale.monthsShort = i18n.getText(MONTHS_SHORT).split(",");
			locale.weekMin = i18n.getText(WEEK_MIN);
			return locale;
		}
	}

	@XmlElement
	public Locale locale;

	/**
	 * Preset to an empty `AgileEntry`; `getConfig` replaces it with the user's agile status.
	 */
	@XmlElement
	public AgileEntry agile = new AgileEntry();

	@XmlElement
	public CurrencyEntry currency;

	@XmlElement
	public int[] jiraVersion;

	@XmlElement
	public boolean plannerLicensed;

	@XmlElement
	public boolean timesheetLicensed;

	@XmlElement
	public List<CurrencyBean> allCurrencies;

}
