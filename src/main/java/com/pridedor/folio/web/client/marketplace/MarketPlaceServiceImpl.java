/*
 * Pulls commercial license sales from a marketplace REST endpoint and imports them as folio
 * revenues. Each public method passes its work as a command to
 * doWithUserWithFolioUpdatePermission, together with the given user and folio. getFileMapping
 * first checks the credentials with a one-sale request, then returns the fixed sale columns 0–13
 * and the revenue fields they can be mapped to. importData adds fixed mappings for columns 14–19
 * and pages through the sales. It writes each sale whose invoice is not yet on a revenue into a
 * CSV string and passes that string to the revenue importer. The class keeps no mutable state of
 * its own.
 */
package com.pridedor.folio.web.client.marketplace;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.core.util.MultivaluedMapImpl;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.ExpenseDao;
import com.pridedor.folio.model.expense.Frequency;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.ErrorCollectionUtils;
import com.pridedor.folio.service.importexport.FolioImporter;
import com.pridedor.folio.service.importexport.fields.FieldFactoryImpl;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.web.client.RestClient;
import com.pridedor.folio.web.rest.folio.imports.CSVImportMappedEntry;
import com.pridedor.folio.web.rest.folio.imports.ColumnEntry;
import com.pridedor.folio.web.rest.folio.imports.FieldEntry;
import com.pridedor.folio.web.rest.folio.imports.FileMapEntry;
import com.pridedor.folio.web.rest.folio.imports.ImportStatsEntry;
import com.pridedor.folio.web.rest.folio.imports.MappedEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.ws.rs.core.MultivaluedMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MarketPlaceServiceImpl extends AbstractResultService implements MarketPlaceService
{
    /**
     * This is not an address but a message key: getText formats it with the vendor id to build the
     * endpoint used for both the ping and the sales pages.
     */
    private static final String URL = "kt.marketplace.url";

    @Autowired
    private RestClient restClient;

    @Resource
    private FolioImporter revenueImporter;

    @Resource
    private ExpenseDao expenseDao;

    @Override
    public ServiceOutcome<FileMapEntry> getFileMapping(final FolioUser user, final Folio folio, final MarketPlaceImportEntry marketPlaceImportEntry)
    {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<FileMapEntry>>()
        {
            @Override
            public ServiceOutcome<FileMapEntry> execute() throws Exception
            {
                //first check connection
                ErrorCollection errorCollection = pingMarketPlace(user, marketPlaceImportEntry.vendorId, marketPlaceImportEntry.username, marketPlaceImportEntry.password);
                if (errorCollection.hasAnyErrors())
                {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                FileMapEntry entry = new FileMapEntry("revenue");
                entry.addAvailableField(getAvailableFields(user, folio));

                // Indexes 0–13 match the first fourteen values that generateCsvString writes per
                // sale, so each header column describes the CSV position the import later reads.
                // Column 0 is preselected as the amount and column 1 as the start date.
                entry.addHeaderColumn(new ColumnEntry(0, "Vendor Amount", ""), "amount");
                entry.addHeaderColumn(new ColumnEntry(1, "Date", ""), "startDate");
                entry.addHeaderColumn(new ColumnEntry(2, "License Id", ""));
                // License Size gets an explicit empty target, while the columns added without a
                // second argument are left unmapped.
                entry.addHeaderColumn(new ColumnEntry(3, "License Size", ""), "");
                entry.addHeaderColumn(new ColumnEntry(4, "Invoice", ""));
                entry.addHeaderColumn(new ColumnEntry(5, "Expert Name", ""));
                entry.addHeaderColumn(new ColumnEntry(6, "Plugin Name", ""));
                entry.addHeaderColumn(new ColumnEntry(7, "Technical Contact", ""));
                entry.addHeaderColumn(new ColumnEntry(8, "Billing Contact", ""));
                entry.addHeaderColumn(new ColumnEntry(9, "country", ""));
                entry.addHeaderColumn(new ColumnEntry(10, "Maintenance Start Date", ""));
                entry.addHeaderColumn(new ColumnEntry(11, "Maintenance End Date", ""));
                entry.addHeaderColumn(new ColumnEntry(12, "Purchase Price", ""));
                entry.addHeaderColumn(new ColumnEntry(13, "Discount", ""));

                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    @Override
    public ServiceOutcome<ImportStatsEntry> importData(final FolioUser user, final Folio folio, final MarketPlaceImportEntry marketPlaceImportEntry)
    {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<ImportStatsEntry>>()
        {
            @Override
            public ServiceOutcome<ImportStatsEntry> execute() throws Exception
            {
                // Columns 14–19 hold the computed values that generateCsvString appends after the
                // sale fields: name, sale type, frequency, occurrence count, description and
                // currency. They are mapped here without user input, and the entries are added to
                // the caller's own mappedFields list.
                marketPlaceImportEntry.mappedFields.add(MappedEntry.create(14, "name", "name"));
                marketPlaceImportEntry.mappedFields.add(MappedEntry.create(15, "type", "type"));
                marketPlaceImportEntry.mappedFields.add(MappedEntry.create(16, "frequency", "frequency"));
                marketPlaceImportEntry.mappedFields.add(MappedEntry.create(17, "occurrences", "occurrences"));
                marketPlaceImportEntry.mappedFields.add(MappedEntry.create(18, "description", "description"));
                marketPlaceImportEntry.mappedFields.add(MappedEntry.create(19, "expenseCurrency", "expenseCurrency"));

                CSVImportMappedEntry csvImportMappedEntry = new CSVImportMappedEntry();
                // The CSV entry reuses the same list object, so it also holds the six mappings
                // added above.
                csvImportMappedEntry.mappedFields = marketPlaceImportEntry.mappedFields;
                csvImportMappedEntry.formatEntry = marketPlaceImportEntry.formatEntry;
                csvImportMappedEntry.type = marketPlaceImportEntry.type;
                // The file name is a localized text with the requested start and end dates filled
                // in.
                csvImportMappedEntry.fileName = user.getI18n().getText("kt.import.marketplace.filename", marketPlaceImportEntry.startDate, marketPlaceImportEntry.endDate);

                //get data and prepare a CSV
                ServiceOutcome<String> generateCsvOutcome = generateCsvString(user, folio, marketPlaceImportEntry);
                // The sales are fetched only after the mapping is prepared; if fetching fails, its
                // errors are returned and the importer is never called.
                if (!generateCsvOutcome.isValid())
                {
                    return ServiceOutcomeImpl.from(generateCsvOutcome.getErrorCollection(), null);
                }

                // Imports with TempoTeamRoles.NO_ROLES and returns the importer's stats outcome as
                // it is.
                return revenueImporter.doImport(user, folio, csvImportMappedEntry, generateCsvOutcome.getReturnedValue(), TempoTeamRoles.NO_ROLES);
            }
        });
    }

    /**
     * Sends a one-sale request with the given credentials and turns every failure into an error
     * collection instead of throwing. On success it returns an empty collection. The
     * marketplaceKey parameter receives the vendor id.
     */
    private ErrorCollection pingMarketPlace(FolioUser user, String marketplaceKey, String username, String password)
    {
        try
        {
            ServiceOutcome response = restClient.call(user.getI18n().getText(URL, marketplaceKey), new String[0], pingParams(), username, password, true, false);
            // When the client returns an invalid outcome rather than throwing, that outcome's
            // errors are copied into a new collection and returned.
            if (!response.isValid())
            {
                final ErrorCollection errors = new SimpleErrorCollection();
                errors.addErrorCollection(response.getErrorCollection());
                return errors;
            }
        }
        catch (UniformInterfaceException ex)
        {
            // Jersey raises UniformInterfaceException for an unsuccessful HTTP response; it is
            // reported as a forbidden connection failure.
            logError("**** FOLIO vs MarketPlace - Connection error");

            final ErrorCollection errors = new SimpleErrorCollection();
            errors.addErrorMessage(user.getI18n().getText("kt.error.marketplace.connection.failed"), ErrorCollection.Reason.FORBIDDEN);
            return errors;
        }
        catch (ClientHandlerException ex)
        {
            // ClientHandlerException wraps transport failures such as timeouts and is also
            // reported as forbidden. Both specific catches must come before the catch of
            // Exception, which treats anything else as a server error and logs the stack trace.
            logError("**** FOLIO vs MarketPlace - Connection timeout");

            final ErrorCollection errors = new SimpleErrorCollection();
            errors.addErrorMessage(user.getI18n().getText("kt.error.marketplace.connection.timeout"), ErrorCollection.Reason.FORBIDDEN);
            return errors;
        }
        catch (Exception ex)
        {
            logError("**** FOLIO vs MarketPlace - Internal error");
            logException(ex);

            final ErrorCollection errors = new SimpleErrorCollection();
            errors.addErrorMessage(user.getI18n().getText("kt.error.marketplace.fatal"), ErrorCollection.Reason.SERVER_ERROR);
            return errors;
        }

        return ErrorCollectionUtils.noErrors();
    }

    /**
     * Offers amount, start date and labels, plus every revenue custom field of the folio keyed by
     * its id as a string. For example, id 42 named Region becomes FieldEntry("42", "Region"). The
     * list is then sorted by FieldEntry's natural order.
     */
    private List<FieldEntry> getAvailableFields(FolioUser user, Folio folio)
    {
        List<FieldEntry> fields = new ArrayList<>();
        fields.add(FieldFactoryImpl.buildAmountField(user));
        fields.add(FieldFactoryImpl.buildStartDateField(user));
        fields.add(FieldFactoryImpl.buildLabelsField(user));

        Map<Long, String> customFields = folio.getCustomFieldNames(CustomFieldType.REVENUE);
        customFields.forEach((id, customFieldName) ->
        {
            fields.add(new FieldEntry(String.valueOf(id), customFieldName));
        });

        Collections.sort(fields);
        return fields;
    }

    /**
     * Builds the whole CSV in memory: one header line, then one line per sale whose invoice no
     * existing revenue name ends with. Values are joined with bare commas and no quoting, which is
     * why string values pass through getValue to drop their commas. If fetching sales fails, its
     * errors are returned with no CSV.
     */
    private ServiceOutcome<String> generateCsvString(FolioUser user, Folio folio, MarketPlaceImportEntry marketPlaceImportEntry)
    {
        StringBuilder sb = new StringBuilder();
        // The header names 20 columns, matching the 20 values written for each row below.
        sb.append("vendorAmount,date,licenseId,licenseSize,invoice,expertName,pluginName,technicalContact,billingContact,country,maintenanceStartDate,maintenanceEndDate,purchasePrice,purchasePrice,discount,type,frequency,occurrences,description,currency").append("\n");

        // Revenues are loaded once, before paging, and every sale is compared against this same
        // list.
        List<Expense> revenues = expenseDao.getRevenues(folio);

        ServiceOutcome<List<Map>> sales = getSales(user, marketPlaceImportEntry);
        if (!sales.isValid())
        {
            return ServiceOutcomeImpl.from(sales.getErrorCollection(), null);
        }

        for (Map item : sales.getReturnedValue())
        {
            String invoice = getValue(item, "invoice");

            // Skipping recorded invoices means a re-run over an overlapping date range does not
            // import the same sale twice.
            if (!wasRecorded(revenues, invoice))
            {
                // vendorAmount, purchasePrice and discount are appended as they come, without
                // getValue's String cast, so a numeric value is written through its toString.
                sb.append(item.get("vendorAmount")).append(",");
                sb.append(getValue(item, "date")).append(",");
                sb.append(getValue(item, "licenseId")).append(",");
                sb.append(getValue(item, "licenseSize")).append(",");
                sb.append(invoice).append(",");
                sb.append(getValue(item, "expertName")).append(",");
                sb.append(getValue(item, "pluginName")).append(",");
                // Contacts are nested maps, and each becomes "name - email". When a contact map is
                // absent, getValue yields empty strings, so the column holds just " - ".
                sb.append(getValue((Map) item.get("technicalContact"), "name")).append(" - ").append(getValue((Map) item.get("technicalContact"), "email")).append(",");
                sb.append(getValue((Map) item.get("billingContact"), "name")).append(" - ").append(getValue((Map) item.get("billingContact"), "email")).append(",");
                sb.append(getValue(item, "country")).append(",");
                sb.append(getValue(item, "maintenanceStartDate")).append(",");
                sb.append(getValue(item, "maintenanceEndDate")).append(",");
                sb.append(item.get("purchasePrice")).append(",");
                sb.append(item.get("discount")).append(",");
                // The name column is "organisationName - invoice" and ends with the invoice, so
                // wasRecorded can find it on a later import; organisation Acme with invoice AT-123
                // gives "Acme - AT-123".
                sb.append(getValue(item, "organisationName")).append(" - ").append(getValue(item, "invoice")).append(",");
                // The sale type is lowercased into a message key, so a saleType of New looks up
                // kt.folio.sales.new.
                sb.append(user.getI18n().getText("kt.folio.sales." + ((String) item.get("saleType")).toLowerCase())).append(",");
                // Each sale becomes a single-occurrence revenue in USD, with the plugin name as
                // its description.
                sb.append(Frequency.ONCE.name()).append(",");
                sb.append(1).append(",");
                sb.append(getValue(item, "pluginName")).append(",");
                sb.append("USD");
                sb.append("\n");
            }
        }

        return ServiceOutcomeImpl.ok(sb.toString());
    }

    /**
     * Collects every sale across all pages, or returns only errors; on any failure the pages
     * already read are discarded.
     */
    private ServiceOutcome<List<Map>> getSales(FolioUser user, MarketPlaceImportEntry marketPlaceImportEntry)
    {
        final List<Map> sales = new ArrayList<>();
        final ErrorCollection errors = new SimpleErrorCollection();
        try
        {
            // numSales starts at 0, so the first request always runs; after that the total from
            // each response sets the bound. A total of 120 gives offsets 0, 50 and 100 and stops
            // at 150, while a total of 100 also requests offset 100.
            for (int offset = 0, numSales = 0; offset <= numSales; offset += 50)
            {
                ServiceOutcome response = restClient.call(user.getI18n().getText(URL, marketPlaceImportEntry.vendorId), new String[0], getQueryParams(marketPlaceImportEntry, offset), marketPlaceImportEntry.username, marketPlaceImportEntry.password, true, false);
                if (!response.isValid())
                {
                    errors.addErrorCollection(response.getErrorCollection());
                    return ServiceOutcomeImpl.from(errors, null);
                }

                // The response value is read as a map holding a sales list and a numSales total.
                Map data = (Map) response.getReturnedValue();
                sales.addAll((List) data.get("sales"));
                // The cast unboxes an Integer; any other type throws ClassCastException, which the
                // generic catch reports as a fatal error.
                numSales = (int) data.get("numSales");
            }
        }
        catch (UniformInterfaceException ex)
        {
            logError("**** FOLIO vs MarketPlace - Connection error");
            errors.addErrorMessage(user.getI18n().getText("kt.error.marketplace.connection.failed"), ErrorCollection.Reason.FORBIDDEN);
            return ServiceOutcomeImpl.from(errors, null);
        }
        catch (ClientHandlerException ex)
        {
            logError("**** FOLIO vs MarketPlace - Connection timeout");
            errors.addErrorMessage(user.getI18n().getText("kt.error.marketplace.connection.timeout"), ErrorCollection.Reason.FORBIDDEN);
            return ServiceOutcomeImpl.from(errors, null);
        }
        catch (Exception ex)
        {
            logError("**** FOLIO vs MarketPlace - Internal error");
            logException(ex);
            errors.addErrorMessage(user.getI18n().getText("kt.error.marketplace.fatal"), ErrorCollection.Reason.SERVER_ERROR);
            return ServiceOutcomeImpl.from(errors, null);
        }

        return ServiceOutcomeImpl.ok(sales);
    }

    /**
     * The limit of 50 must equal the offset step in getSales, or pages would overlap or leave
     * gaps. The date range and add-on filters are added only when set.
     */
    private MultivaluedMap getQueryParams(MarketPlaceImportEntry marketPlaceImportEntry, int offset)
    {
        MultivaluedMap queryParams = new MultivaluedMapImpl();
        queryParams.add("licenseTypes", "commercial");
        queryParams.add("limit", "50");
        queryParams.add("offset", String.valueOf(offset));

        if (marketPlaceImportEntry.startDate != null)
        {
            queryParams.add("start-date", marketPlaceImportEntry.startDate);
        }
        if (marketPlaceImportEntry.endDate != null)
        {
            queryParams.add("end-date", marketPlaceImportEntry.endDate);
        }
        if (marketPlaceImportEntry.pluginKey != null)
        {
            queryParams.add("add-on", marketPlaceImportEntry.pluginKey);
        }
        return queryParams;
    }

    /**
     * Uses the same commercial-license query with a limit of one, which is enough to test
     * credentials and reachability without date or add-on filters.
     */
    private MultivaluedMap pingParams()
    {
        MultivaluedMap queryParams = new MultivaluedMapImpl();
        queryParams.add("licenseTypes", "commercial");
        queryParams.add("limit", "1");
        queryParams.add("offset", "0");
        return queryParams;
    }

    /**
     * Scans all revenues for each sale; a match means a revenue name ends with the invoice, so
     * "Acme - AT-123" matches AT-123.
     */
    private boolean wasRecorded(List<Expense> revenues, String invoice)
    {
        for (Expense revenue : revenues)
        {
            if (revenue.getName().endsWith(invoice))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * A null map yields an empty string, which covers absent contact objects. A present value
     * loses every comma so it cannot split a CSV column: "Smith, J" becomes "Smith J". Because of
     * the cast, the value must be a String or null.
     */
    private String getValue(Map item, String key)
    {
        if (item == null)
        {
            return "";
        }

        String value = (String) item.get(key);
        return value != null ? value.replace(",", "") : "";
    }
}
