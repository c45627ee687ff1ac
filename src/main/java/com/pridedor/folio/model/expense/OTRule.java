/*
 * Overtime rule model with audited, labelled fields for name, frequency, regular hours and
 * coefficient. copy builds a field-for-field replica for ReplicableModel. createFieldsMap builds
 * the column-keyed map used when creating a stored rule.
 */
package com.pridedor.folio.model.expense;

import com.pridedor.folio.model.audit.Audited;
import com.pridedor.folio.model.audit.ReplicableModel;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

@com.pridedor.folio.model.Label("kt.folio.ot.rule")
public class OTRule extends ReplicableModel<OTRule> {
    private static final long serialVersionUID = -2573670613997555869L;

    /**
     * These keys match the column constants declared in OTRuleAO.
     */
    public static final String NAME = "NAME";
    public static final String FREQUENCY = "FREQUENCY";
    public static final String REGULAR_HOURS = "REGULAR_HOURS";
    public static final String COEFFICIENT = "COEFFICIENT";

    @Audited
    @com.pridedor.folio.model.Label("kt.folio.name.label")
    private String name;

    @Audited
    @com.pridedor.folio.model.Label("kt.folio.frequency")
    private OTFrequency frequency;

    @Audited
    @com.pridedor.folio.model.Label("kt.folio.regular.hours")
    private BigDecimal regularHours;

    @Audited
    @com.pridedor.folio.model.Label("kt.folio.configure.rule.coefficient")
    private BigDecimal coefficient;

    public OTRule(Long id) {
        super(id);
    }

    @Override
    public OTRule copy() {
        // The copy keeps the same id. Its BigDecimal and enum values are shared, which is harmless
        // because both types are immutable.
        OTRule copy = new OTRule(id);
        copy.setName(name);
        copy.setFrequency(frequency);
        copy.setRegularHours(regularHours);
        copy.setCoefficient(coefficient);
        return copy;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public OTFrequency getFrequency() {
        return frequency;
    }

    public void setFrequency(OTFrequency frequency) {
        this.frequency = frequency;
    }

    public BigDecimal getRegularHours() {
        return regularHours;
    }

    public void setRegularHours(BigDecimal regularHours) {
        this.regularHours = regularHours;
    }

    public BigDecimal getCoefficient() {
        return coefficient;
    }

    public void setCoefficient(BigDecimal coefficient) {
        this.coefficient = coefficient;
    }

    /**
     * The frequency goes in as a string, and the BigDecimals become doubles to match the entity's
     * Double columns. For example, regularHours 7.5 is stored as 7.5d. A null regularHours or
     * coefficient throws NullPointerException on doubleValue.
     */
    public static Map<String, Object> createFieldsMap(String name, String frequency, BigDecimal regularHours,
        BigDecimal coefficient) {
        Map<String, Object> map = new HashMap<>();
        map.put(NAME, name);
        map.put(FREQUENCY, frequency);
        map.put(REGULAR_HOURS, regularHours.doubleValue());
        map.put(COEFFICIENT, coefficient.doubleValue());

        return map;
    }
}
