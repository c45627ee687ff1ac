package com.pridedor.folio.web.rest.folio.overview;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An info entry to display amount.
 */
@XmlRootElement
public class AmountInfoEntry extends OverviewItemEntry {

    @XmlElement
    private BigDecimal amount;

    /**
     * Passes no link context, so the item renders unlinked; the amount is kept separately from its
     * formatted text for calculation.
     */
    public AmountInfoEntry(BigDecimal amount, String formattedAmount, String label, String description) {
        super(formattedAmount, label, description);
        this.amount = amount;
    }

    public AmountInfoEntry(BigDecimal amount, String formattedAmount, String label, LinkContextEntry linkContext, String title,
                           String inlineDesc) {
        super(formattedAmount, label, linkContext, title, inlineDesc);
        this.amount = amount;
    }

    /**
     * Delegates to the six-argument constructor first, so the warning note is set after the base
     * fields and is never overwritten by it.
     */
    public AmountInfoEntry(BigDecimal amount, String formattedAmount, String label, LinkContextEntry linkContext, String title,
                           String inlineDesc, NoteEntry warningNote) {
        this(amount, formattedAmount, label, linkContext, title, inlineDesc);
        // The note is only attached to the item here; FinancialOverviewSectionEntry.addItem also
        // registers it on the section.
        this.warningNote = warningNote;
    }

    /**
     * Returns a non-linked item
     *
     * @param amount          absolute amount value (for calculation)
     * @param formattedAmount formatted ready-to-display amount value
     * @param label           short amount item label (usually translated currency title)
     * @param description     optional additional description to be lazily rendered in a popover
     *
     * @return new AmountInfoEntry
     */
    public static AmountInfoEntry anAmountInfoItem(BigDecimal amount, String formattedAmount, String label, String description) {
        return new AmountInfoEntry(amount, formattedAmount, label, description);
    }

    /**
     * Returns AmountInfoEntry with link context, tooltip and inline button description
     *
     * @param amount          absolute amount value (for calculation)
     * @param formattedAmount formatted ready-to-display amount value
     * @param label           short amount item label (usually translated currency title)
     * @param linkContext     link context in case the item is linked
     * @param title           optional tooltip to display above the item
     * @param inlineDesc      optional small fragment to render beneath the amount in parenthesis
     *
     * @return AmountInfoEntry item
     */
    public static AmountInfoEntry aLinkedAmountInfoItem(BigDecimal amount, String formattedAmount, String label,
                                                        LinkContextEntry linkContext, String title, String inlineDesc) {
        return new AmountInfoEntry(amount, formattedAmount, label, linkContext, title, inlineDesc);
    }

    /**
     * Returns AmountInfoEntry with link context, tooltip and inline button description
     *
     * @param amount          absolute amount value (for calculation)
     * @param formattedAmount formatted ready-to-display amount value
     * @param label           short amount item label (usually translated currency title)
     * @param linkContext     link context in case the item is linked
     * @param title           optional tooltip to display above the item
     * @param inlineDesc      optional small fragment to render beneath the amount in parenthesis
     * @param warningNote     optional Note Entry to render a warning icon linked to this Info Entry
     *
     * @return AmountInfoEntry item
     */
    public static AmountInfoEntry aLinkedAmountInfoItem(BigDecimal amount, String formattedAmount, String label,
                                                        LinkContextEntry linkContext, String title, String inlineDesc,
                                                        NoteEntry warningNote) {
        return new AmountInfoEntry(amount, formattedAmount, label, linkContext, title, inlineDesc, warningNote);
    }

    /**
     * Shorthand without an inline description; passes null for inlineDesc.
     */
    public static AmountInfoEntry aLinkedAmountInfoItem(BigDecimal amount, String formattedAmount, String label,
                                                        LinkContextEntry linkContext, String title) {
        return new AmountInfoEntry(amount, formattedAmount, label, linkContext, title, null);
    }
}
