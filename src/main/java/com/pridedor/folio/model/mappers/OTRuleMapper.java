/*
 * Converts between stored OT rule records and OTRule models. toModel builds a model from a record,
 * update copies a model's values onto an existing record, and the array overload converts a batch
 * in order. The record keeps frequency as an enum name string and hours and coefficient as
 * doubles, while the model uses OTFrequency and BigDecimal.
 */
package com.pridedor.folio.model.mappers;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.expense.OTFrequency;
import com.pridedor.folio.model.expense.OTRule;
import com.pridedor.folio.model.expense.OTRuleAO;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Mapper of an OT Rule active object.
 */
@Service
public class OTRuleMapper extends AbstractAOMapper<OTRuleAO, OTRule> implements AOMapper<OTRuleAO, OTRule> {

    /**
     * Transforms an OTRule active object into an OTRule transit object
     * @param record Active Object to translate into a transit Object
     * @return OTRule instance
     */
    @Override
    public OTRule toModel(OTRuleAO record) {
        // A null record gives null rather than an exception, so a null element in the array
        // overload becomes a null entry.
        if (record == null) {
            return null;
        }

        OTRule otRule = new OTRule(record.getId());
        otRule.setName(record.getName());
        // valueOf needs the stored string to match an OTFrequency constant name exactly, case
        // included, or it throws IllegalArgumentException.
        otRule.setFrequency(OTFrequency.valueOf(record.getFrequency()));
        // BigDecimal.valueOf goes through the double's string form, so 1.5 maps to exactly 1.5
        // rather than a long binary expansion.
        otRule.setRegularHours(BigDecimal.valueOf(record.getRegularHours()));
        otRule.setCoefficient(BigDecimal.valueOf(record.getCoefficient()));
        otRule.setDeletedDate(record.getDeletedDate());
        return otRule;
    }

    @Override
    public void update(OTRule source, OTRuleAO target) {
        target.setName(source.getName());
        // The frequency is written as the enum name, which is the form toModel's valueOf reads
        // back.
        target.setFrequency(source.getFrequency().name());
        target.setRegularHours(source.getRegularHours().doubleValue());
        target.setCoefficient(source.getCoefficient().doubleValue());
    }

    public OTRule[] toModel(OTRuleAO[] otRuleAOs) {
        List<OTRule> rules = Lists.newArrayList();
        if (otRuleAOs != null) {
            for (final OTRuleAO otRuleAO : otRuleAOs) {
                rules.add(this.toModel(otRuleAO));
            }
        }
        // A null or empty input array gives an empty array.
        return rules.toArray(new OTRule[0]);
    }
}
