/*
 * Spring service that builds the entries test code sends back. An exchange rate is copied field by
 * field, with its effective date turned into text. A folio bundle is put together from REST
 * entries the caller has already built. A private helper turns a folio's custom fields into sorted
 * entries.
 */
package com.pridedor.folio.service.folio.testservice.rest;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.model.exchangerate.ExchangeRate;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractFactory;
import com.pridedor.folio.util.CollectionUtils;
import com.pridedor.folio.web.rest.api.model.expense.Expense;
import com.pridedor.folio.web.rest.api.model.position.Position;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.FolioEntry;
import com.pridedor.folio.web.rest.folio.config.FolioAccountingEntry;
import com.pridedor.folio.web.rest.folio.config.ScopeEntry;
import com.pridedor.folio.web.rest.tempo.WorkingDaysEntry;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class TestFolioFactoryImpl extends AbstractFactory implements TestFolioFactory
{
    @Override
    public TestXRatesEntry buildXRateEntry( ExchangeRate rate )
    {
        TestXRatesEntry entry = new TestXRatesEntry();
        entry.id = rate.getId();
        entry.sourceCurrency = rate.getSourceCurrency();
        entry.targetCurrency = rate.getTargetCurrency();
        // datePickerHelper comes from AbstractFactory and formats the date as text for the entry.
        entry.effectiveDate = datePickerHelper.parseDateToString( rate.getEffectiveDate() );
        entry.rate = rate.getRate();

        return entry;
    }

    @Override public TestFolioEntry buildFolioEntry ( FolioUser folioUser,FolioEntry folioEntry, FolioAccountingEntry accountingEntry, WorkingDaysEntry workingDaysEntry,ScopeEntry scopeEntry,List<Position> positions,List<Expense> expenses )
    {
        TestFolioEntry entry = new TestFolioEntry ();


        entry.folioEntry = folioEntry;
        entry.accountEntry = accountingEntry;
        entry.workingDaysEntry = workingDaysEntry;
        // Copies the elements into the entry's own lists, so adding to the caller's lists
        // afterwards does not change the entry.
        entry.positions.addAll ( positions );
        entry.expenses.addAll ( expenses );
        entry.scopeEntry = scopeEntry;
        return entry;
    }

    /**
     * Makes one entry per custom field of the folio. Each entry carries the folio id, and its
     * options are split from a pipe-separated string by CollectionUtils.
     */
    private List<CustomFieldEntry> buildFolioCustomField( Folio folio )
    {
        List<CustomFieldEntry> values = Lists.newArrayList();
        for ( CustomField customField : folio.getSortedCustomFields() )
        {
            CustomFieldEntry entry = new CustomFieldEntry();
            entry.folioId = folio.getId();
            entry.id = customField.getId();
            entry.name = customField.getName();
            entry.style = customField.getFieldStyle();
            entry.options = CollectionUtils.pipeSeparatedStringToArray( customField.getOptions() );
            entry.required = customField.isRequired();

            values.add( entry );
        }
        // Sorts again by CustomFieldEntry's natural ordering, so the returned order follows that,
        // not the order of getSortedCustomFields.
        Collections.sort( values);
        return values;
    }
}
