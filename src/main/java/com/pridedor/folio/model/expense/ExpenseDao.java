/*
 * Reads and writes expense rows through ActiveObjects and returns them as mapped Expense models.
 * Most list methods build an ExpenditureQueryBuilder query for a folio, collection type, baseline
 * and deleted state, then pass it to the private getExpenses(Query), which streams each row
 * through expenseMapper. getExpenseTypes, getExpenseLabels and getExpenseTypesForCategories stream
 * only a few columns to collect filter values. update snapshots the stored expense with its custom
 * field values before writing, so auditChange compares the old and new state. Deleting removes an
 * expense's custom field values and attachments before the row itself.
 */
package com.pridedor.folio.model.expense;

import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.attachment.AttachmentAO;
import com.pridedor.folio.model.attachment.AttachmentDao;
import com.pridedor.folio.model.audit.AuditedActiveObjectsDao;
import com.pridedor.folio.model.customfield.CustomFieldDao;
import com.pridedor.folio.model.exceptions.EntityNotFoundException;
import com.pridedor.folio.model.mappers.ExpenseMapper;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.util.calendaring.TimeUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service()
public class ExpenseDao extends AuditedActiveObjectsDao<ExpenseAO, Expense>
{
    /**
     * Marker value in category or type lists that turns off filtering on that column, both in the
     * IN clauses and in the in-memory category predicate.
     */
    public static final String ALL = "ALL";

    @Autowired
    private ExpenseMapper expenseMapper;

    @Autowired
    private CustomFieldDao customFieldDao;

    @Autowired
    private AttachmentDao attachmentDao;

    /**
     * Returns only non-deleted rows with no baseline for the given folio id.
     */
    public List<Expense> loadAll(Long folioId) 
    {
        return getExpenses(ExpenditureQueryBuilder.query(all(Expense.fields())).notDeleted().withNoBaseline().forFolio(folioId).build());
    }

    /**
     * Returns null rather than throwing when no row has this id.
     */
    public Expense load(Long id) 
    {
        ExpenseAO ao = loadAO(id);
        if (ao != null) 
        {
            return expenseMapper.toModel(ao);
        }
        return null;
    }
    
    /**
     * Case-insensitive prefix match over every folio's non-deleted, unbaselined expenses; for
     * example, "tr" matches both "Travel" and "TRAINING".
     */
    public List<String> getExpenseTypes(final String type)
    {
		final List<String> types = Lists.newArrayList();
		final Predicate<ExpenseAO> predicate = new Predicate<ExpenseAO>()
		{
			@Override
			public boolean apply(ExpenseAO expense)
			{
				return StringUtils.startsWithIgnoreCase(expense.getType(), type);
			}
		};
		// DISTINCT covers ID and TYPE together, so one type can arrive on many rows; ordering by
		// TYPE keeps the result sorted.
		ao.stream(ExpenseAO.class, ExpenditureQueryBuilder.query("ID, TYPE").notDeleted().isDistinct().withNoBaseline().orderASCBy("TYPE").build(), new EntityStreamCallback<ExpenseAO, Long>()
				{
					@Override
					public void onRowRead(ExpenseAO expense)
					{
						// The contains check drops repeated types while keeping the ascending
						// order from the query.
						if(predicate.apply(expense))
							if(!types.contains(expense.getType())) types.add(expense.getType());
					}
		});
		return types;
	}

    /**
     * Labels are stored as one space-separated string per expense; the TreeSet sorts and removes
     * duplicates, so "travel hotel" and "hotel" give [hotel, travel].
     */
    public Set<String> getExpenseLabels() 
    {
        final Set<String> labels = Sets.newTreeSet();
        ao.stream(ExpenseAO.class, ExpenditureQueryBuilder.query(fields("ID", "LABELS")).notDeleted().isDistinct().withNoBaseline().hasLabels().build(), new EntityStreamCallback<ExpenseAO, Long>() 
        {
            @Override
            public void onRowRead(ExpenseAO expenseAO) 
            {
                if(!StringUtils.isBlank(expenseAO.getLabels())) {
                    Iterable<String> split = Splitter.on(" ").split(expenseAO.getLabels());
                    for (String label : split) 
                    {
                        labels.add(label);
                    }
                }
            }
        });
        return labels;
    }

    /**
     * Returns an empty list for a null folio or an empty category list; a null type leaves
     * collection type unfiltered.
     */
    public List<String> getExpenseTypesForCategories(Folio folio, final List<String> categories, ExpenditureCollectionType type, Long baselineId)
    {
		if(folio == null) return Lists.newArrayList();
		if(categories == null || categories.isEmpty()) return Lists.newArrayList();
		ExpenditureQueryBuilder queryBuilder = ExpenditureQueryBuilder.query(fields("ID", "TYPE", "CATEGORY")).notDeleted().isDistinct().withBaseline(baselineId).forFolio(folio.getId()).orderASCBy("TYPE");
		if(type != null)
	        queryBuilder.withType(type);
		final List<String> types = Lists.newArrayList();
		final Predicate<ExpenseAO> predicate = new Predicate<ExpenseAO>()
		{
			@Override
			public boolean apply(ExpenseAO expense)
			{
				// Categories are filtered here in memory rather than in SQL; a list containing ALL
				// accepts every category.
				return categories.contains(ALL) || categories.contains(expense.getCategory());
			}
		};
		ao.stream(ExpenseAO.class, queryBuilder.build(), new EntityStreamCallback<ExpenseAO, Long>()
        {
            @Override
            public void onRowRead(ExpenseAO expense)
            {
            	if(predicate.apply(expense))
            		if(!types.contains(expense.getType())) types.add(expense.getType());
            }
        });
		return types;
	}
    
    /**
     * Passes null as the baseline id and excludes deleted rows.
     */
    public List<Expense> getDraftExpenses(Folio folio, ExpenditureCollectionType type)
    {
        return getExpenses(folio, type, null);
    }

    /**
     * Unlike getDraftExpenses, this has no notDeleted filter, so deleted rows are included.
     */
    public List<Expense> getAllDraftExpenses(Folio folio, ExpenditureCollectionType type)
    {
        return getAllExpenses(folio, type, null);
    }

    /**
     * Takes every row with a non-null baseline, including deleted ones.
     */
    public List<Expense> getAllBaselinedExpenses(Folio folio, ExpenditureCollectionType type)
    {
        return getExpenses(ExpenditureQueryBuilder.query(all(Expense.fields())).withNotNullBaseline().forFolio(folio.getId()).withType(type).build());
    }

    public List<Expense> getAllExpenses(Folio folio, ExpenditureCollectionType type, Long baselineId)
    {
        return getExpenses(ExpenditureQueryBuilder.query(all(Expense.fields())).withBaseline(baselineId).forFolio(folio.getId()).withType(type).build());
    }

    public List<Expense> getAllExpenses(Folio folio)
    {
        return getExpenses(ExpenditureQueryBuilder.query(all(Expense.fields())).forFolio(folio.getId()).build());
    }

    public List<Expense> getExpenses(Folio folio, ExpenditureCollectionType type, Long baselineId)
    {
        return getExpenses(ExpenditureQueryBuilder.query(all(Expense.fields())).notDeleted().withBaseline(baselineId).forFolio(folio.getId()).withType(type).build());
    }

    /**
     * Single sink for the list queries: each streamed row is converted by expenseMapper and added
     * in stream order.
     */
    private List<Expense> getExpenses(Query query)
    {
        final List<Expense> expenses = Lists.newArrayList();
        ao.stream(ExpenseAO.class, query, new EntityStreamCallback<ExpenseAO, Long>() 
        {
            @Override
            public void onRowRead(ExpenseAO expenseAO) 
            {
                expenses.add(expenseMapper.toModel(expenseAO));
            }
        });
        return expenses;
    }
    
    public List<Expense> getExpenses(Folio folio, List<String> categories, List<String> types, ExpenditureCollectionType type)
    {
        return getExpenses(folio, categories, types, type, null);
    }

    /**
     * All of folio, categories and types must be non-null and non-empty, otherwise an empty list
     * is returned without querying.
     */
    public List<Expense> getExpenses(Folio folio, List<String> categories, List<String> types, ExpenditureCollectionType type, Long baselineId)
    {
        if(folio != null 
                && categories != null && !categories.isEmpty()
                && types != null && !types.isEmpty()) 
        {
            ExpenditureQueryBuilder queryBuilder = ExpenditureQueryBuilder.query(all(Expense.fields())).notDeleted().withBaseline(baselineId).forFolio(folio.getId()).withType(type);
            
            // With categories [ALL] and types ["Travel"], only the TYPE IN clause is added.
            if(!categories.contains(ALL)) 
            {
                queryBuilder.withInClause("CATEGORY", categories);
            }
            if(!types.contains(ALL)) 
            {
                queryBuilder.withInClause("TYPE", types);
            }
            return getExpenses(queryBuilder.build());
        }
        return Lists.newArrayList();
    }

    public Expense persist(FolioUser user, Map<String, Object> fields) 
    {
        ExpenseAO expenseAO = create(user, fields);
        return expenseMapper.toModel(expenseAO);
    }
    
    /**
     * Throws IllegalArgumentException for a null expense and EntityNotFoundException when its id
     * has no row.
     */
    public Expense update(FolioUser user, Folio folio, Expense expense) 
    {
		Validate.notNull(expense, "Expense object must not be null when updating");
		ExpenseAO expenseAO = loadAO(expense.getId());
		
		if (expenseAO == null) 
		{
			throw new EntityNotFoundException(ExpenseAO.class, expense.getId());
		}
	
		// The snapshot is read before the mapper copies new values and before save, so the audit
		// sees the pre-change state.
		Expense originalExpense = loadWithCustomFields(expenseAO.getId());

		// Without initialized values, the stored values are loaded so the later custom field
		// update writes them back rather than working from an empty set.
		if (!expense.hasCustomFieldValuesInitialized()) 
		{
			expense.setCustomFieldValues(customFieldDao.getCustomFieldValues(expense));
		}
	
		expenseMapper.update(expense, expenseAO);
		
		expenseAO.save();
		
		// Runs after the row is saved.
		customFieldDao.updateCustomFieldValues(folio, expense, expense.getCustomFieldValues()); 
	
		auditChange(user, originalExpense, expense);
		
		return expense;
	}
	
	/**
	 * Callers must ensure the row exists; load returns null otherwise, and setCustomFieldValues
	 * would then fail.
	 */
	private Expense loadWithCustomFields(Long id) 
	{
	    Expense expense = load(id);
	    expense.setCustomFieldValues(customFieldDao.getCustomFieldValues(expense));
	    return expense;
	}
    
    @Override
    public void delete(Long id)  
    {
        delete(loadAO(id));
    }

    public List<Expense> getBudgetedExpenses(Folio folio) 
    {
        return getDraftExpenses(folio, ExpenditureCollectionType.BUDGET);
    }

    public List<Expense> getBudgetedExpenses(Folio folio, List<String> expenseTypes)
    {
        return getExpenses(folio, expenseTypes, ExpenditureCollectionType.BUDGET);
    }
    
    /**
     * Non-deleted rows across every baseline, with no baseline filter.
     */
    public List<Expense> getExpensesOfAllBaselines(Folio folio, ExpenditureCollectionType expenditureCollectionType) 
    {
        return getExpenses(ExpenditureQueryBuilder.query(all(Expense.fields())).notDeleted().forFolio(folio.getId()).withType(expenditureCollectionType).build());
    }
    
    public List<Expense> getActualExpenses(Folio folio)
    {
        return getDraftExpenses(folio, ExpenditureCollectionType.ACTUAL);
    }

    public List<Expense> getActualExpenses(Folio folio, List<String> expenseTypes)
    {
        return getExpenses(folio, expenseTypes, ExpenditureCollectionType.ACTUAL);
    }

    public List<Expense> getRevenues(Folio folio)
    {
        return getDraftExpenses(folio, ExpenditureCollectionType.REVENUE);
    }

    public List<Expense> getPlannedRevenues(Folio folio)
    {
        return getDraftExpenses(folio, ExpenditureCollectionType.PLANNED);
    }

    /**
     * Limits to unbaselined rows whose start date is no later than the start of latestDate's day;
     * an empty or null type list returns an empty list.
     */
    public List<Expense> getExpenses(Folio folio, LocalDate latestDate, List<String> expenseTypes, ExpenditureCollectionType expenditureCollectionType)
    {
        if(expenseTypes == null || expenseTypes.isEmpty()) 
        {
            return Lists.newArrayList();
        }
        
        return getExpenses(ExpenditureQueryBuilder.query(all(Expense.fields())).notDeleted().forFolio(folio.getId()).withInClause("TYPE", expenseTypes).withType(expenditureCollectionType).withNoBaseline().startDateNotLaterThanClause(TimeUtils.startOfDay(latestDate)).build());
    }
    
    public List<Expense> getExpenses(Folio folio, List<String> expenseTypes, ExpenditureCollectionType type) 
    {
        return getExpenses(folio, expenseTypes, type, null);
    }
    
    /**
     * An empty or null type list short-circuits to an empty list instead of building an empty IN
     * clause.
     */
    public List<Expense> getExpenses(Folio folio, List<String> expenseTypes, ExpenditureCollectionType type, Long baselineId) 
    {
        if(expenseTypes == null || expenseTypes.isEmpty()) 
        {
            return Lists.newArrayList();
        }
        
        return getExpenses(ExpenditureQueryBuilder.query(all(Expense.fields())).notDeleted().withBaseline(baselineId).forFolio(folio.getId()).withType(type).withInClause("TYPE", expenseTypes).build());
    }

    /**
     * Only deleted rows without a baseline.
     */
    public List<Expense> getDeletedExpenses(Folio folio)
    {
        return getExpenses(ExpenditureQueryBuilder.query(all(Expense.fields())).deleted().withNoBaseline().forFolio(folio.getId()).build());
    }

    public Expense findByAttachmentId(Long attachmentId) 
    {
    	// Joins attachments aliased AT to expenses aliased EX on AT.EXPENSE_ID and matches the
    	// attachment's own ID.
    	Query query = Query.select().
				join(AttachmentAO.class, "AT.EXPENSE_ID = EX.ID").
				alias(AttachmentAO.class, "AT").
				alias(ExpenseAO.class, "EX").
				where("AT." + attachmentIdClause(), attachmentId);
		final ExpenseAO[] expenseAOs = ao.find(ExpenseAO.class, query);
		
		// No match yields null; with several matches, only the first is mapped.
		if(expenseAOs == null || expenseAOs.length == 0) 
		{
			return null;
		}

		return expenseMapper.toModel(expenseAOs[0]);
	}
	
	private String attachmentIdClause()
	{
		return "ID = ?";
	}

	/**
	 * For each expense, removes its custom field values and attachments keyed by the expense id,
	 * then deletes the rows through the superclass.
	 */
	@Override
    public void delete(ExpenseAO... expenseAOs)
    {
        for (ExpenseAO expenseAO : expenseAOs)
        {
            customFieldDao.deleteCustomFieldValues(expenseAO.getId());
            attachmentDao.deleteAttachments(Expense.class, expenseAO.getId());

        }
        super.delete(expenseAOs);
    }
}
