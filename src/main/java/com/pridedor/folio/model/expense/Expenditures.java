/*
 * Holds a list of expenditure items, each told apart as Expense or Position by instanceof, with
 * the collection type and an optional baseline given at construction. Items are added through
 * addExpenditures and read back through an unmodifiable view, or as sorted or typed copies. Each
 * filter method builds a new list from the matching items and wraps it through the private list
 * constructor. Results can therefore be filtered again by chaining, but they carry no type or
 * baseline. The grouping methods reduce items to distinct categories, expense types or role ids.
 */
package com.pridedor.folio.model.expense;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.comparator.ExpenseCategoryComparator;
import com.pridedor.folio.util.CollectionUtils;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Contains Expenditure entities ({@link com.pridedor.folio.model.expense.Expense} and/or {@link com.pridedor.folio.model.expense.Position})
 */
public class Expenditures {

    /**
     * Stays null unless passed to the two-argument constructor; getBaseline wraps it in a Maybe.
     */
    private Baseline baseline = null;
    private List<Expenditure> expenditures = new ArrayList<Expenditure>();
    private ExpenditureCollectionType type;

    private Expenditures() {

    }

    public Expenditures(ExpenditureCollectionType type) {
        this(type, null);
    }

    public Expenditures(ExpenditureCollectionType type, Baseline baseline) {
        this.type = type;
        this.baseline = baseline;
    }

    /**
     * Used by every filter method; type and baseline stay null on the result.
     */
    private Expenditures(List<? extends Expenditure> expenditures) {
        this.addExpenditures(expenditures);
    }

    public Expenditures addExpenditures(List<? extends Expenditure> expenditures) {
        // Appends in the given order and keeps duplicates; returns this for chaining.
        this.expenditures.addAll(expenditures);
        return this;
    }

    public Expenditures addExpenditures(Expenditure... expenses) {
        return addExpenditures(Lists.<Expenditure>newArrayList(expenses));
    }

    public ExpenditureCollectionType getType() {
        return type;
    }

    public List<Expenditure> getExpenditures() {
        // A read-only view over the live list: later adds show through, and writes through the
        // view throw UnsupportedOperationException.
        return Collections.unmodifiableList(expenditures);
    }

    public List<Expenditure> list() {
        return getExpenditures();
    }

    public List<Expenditure> list(Comparator<Expenditure> comparator) {
        // Sorts a copy, so the stored order is unchanged.
        ArrayList<Expenditure> sortedExpenditures = Lists.newArrayList(list());
        Collections.sort(sortedExpenditures, comparator);
        return sortedExpenditures;
    }

    public Expenditures getExpenditures(final String... expenditureTypes) {
        // Keeps only Expense items whose type equals one of the given strings. Position items
        // never match, and with no arguments the result is empty.
        List<Expenditure> expenses = Lists.newArrayList(Iterables.filter(expenditures, new Predicate<Expenditure>() {
            @Override
            public boolean apply(Expenditure expenditure) {
                if (expenditure instanceof Expense) {
                    for (String expenditureType : expenditureTypes) {
                        if (expenditure.getType().equals(expenditureType)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }));
        return new Expenditures(expenses);
    }

    public Expenditures getPositions(final Integer... roleIds) {
        List<Expenditure> expenses = Lists.newArrayList(Iterables.filter(expenditures, new Predicate<Expenditure>() {
            @Override
            public boolean apply(Expenditure expenditure) {
                // The Position counterpart of the method above, matching on team role id; no
                // arguments give an empty result.
                if (expenditure instanceof Position) {
                    for (Integer roleId : roleIds) {
                        if (roleId.equals(((Position) expenditure).getTeamRoleId())) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }));
        return new Expenditures(expenses);
    }


    public Expenditures getExpenses(final ExpenseCategory category, final String type) {
        // Narrows in three steps: expenses only, then the category, then the type.
        List<Expenditure> expenses = Lists.newArrayList(Iterables.filter(getExpenses(category).getExpenditures(), new Predicate<Expenditure>() {
            @Override
            public boolean apply(Expenditure expense) {
                return expense.getType().equals(type);
            }
        }));
        return new Expenditures(expenses);
    }

    private Expenditures getExpenses(final ExpenseCategory expenseCategory) {
        List<Expenditure> expenses = Lists.newArrayList(Iterables.filter(getExpenses().getExpenditures(), new Predicate<Expenditure>() {
            @Override
            public boolean apply(Expenditure expense) {
                // Matches the category by reference, among Expense items only, unlike
                // getAllExpenses, which also keeps Position items.
                return expense.getCategory() == expenseCategory;
            }
        }));
        return new Expenditures(expenses);
    }


    public Expenditures getAllExpenses(final ExpenseCategory expenseCategory) {
        // Filters every item, Expense or Position, by category reference.
        List<Expenditure> expenses = Lists.newArrayList(Iterables.filter(expenditures, new Predicate<Expenditure>() {
            @Override
            public boolean apply(Expenditure expense) {
                return expense.getCategory() == expenseCategory;
            }
        }));
        return new Expenditures(expenses);
    }

    public List<ExpenseCategory> getCategories() {
        // The set drops repeated categories, and the comparator then fixes their order.
        List<ExpenseCategory> expenseCategories = Lists.newArrayList(Sets.newHashSet(Iterables.transform(getExpenditures(), new Function<Expenditure, ExpenseCategory>() {
            @Override
            public ExpenseCategory apply(Expenditure expenditure) {
                return expenditure.getCategory();
            }
        })));
        Collections.sort(expenseCategories, new ExpenseCategoryComparator());
        return expenseCategories;
    }

    public List<String> getExpenseTypes(ExpenseCategory expenseCategory) {
        // Distinct types of the Expense items in the category, returned through
        // CollectionUtils.sortedCopy.
        return CollectionUtils.sortedCopy(Sets.newHashSet(Iterables.transform(getExpenses(expenseCategory).getExpenditures(), new Function<Expenditure, String>() {
            @Override
            public String apply(Expenditure expense) {
                return expense.getType();
            }
        })));
    }

    public List<Integer> getPositionRoleIds() {
        // Distinct role ids of all Position items; the list order follows the HashSet.
        return Lists.newArrayList(Sets.newHashSet(Iterables.transform(getPositions().getExpenditures(), new Function<Expenditure, Integer>() {
            @Override
            public Integer apply(Expenditure position) {
                return ((Position) position).getTeamRoleId();
            }
        })));
    }

    public List<Integer> getPositionRoleIds(ExpenseCategory expenseCategory) {
        // Same as above, restricted to positions in the category.
        return Lists.newArrayList(Sets.newHashSet(Iterables.transform(getPositions(expenseCategory).getExpenditures(), new Function<Expenditure, Integer>() {
            @Override
            public Integer apply(Expenditure expense) {
                return ((Position) expense).getTeamRoleId();
            }
        })));
    }

    public Expenditures getPositions(final String title) {
        List<Expenditure> expenses = Lists.newArrayList(Iterables.filter(getPositions().getExpenditures(), new Predicate<Expenditure>() {
            @Override
            public boolean apply(Expenditure position) {
                // For positions, the title is the value returned by getType.
                return position instanceof Position && position.getType().equals(title);
            }
        }));
        return new Expenditures(expenses);
    }

    public Expenditures getPositions(final ExpenseCategory expenseCategory) {
        List<Expenditure> expenses = Lists.newArrayList(Iterables.filter(getPositions().getExpenditures(), new Predicate<Expenditure>() {
            @Override
            public boolean apply(Expenditure position) {
                return position instanceof Position && position.getCategory().equals(expenseCategory);
            }
        }));
        return new Expenditures(expenses);
    }

    public Expenditures getPositions(final ExpenseCategory category, final Integer roleId) {
        List<Expenditure> expenses = Lists.newArrayList(Iterables.filter(getPositions(category).getExpenditures(), new Predicate<Expenditure>() {
            @Override
            public boolean apply(Expenditure position) {
                // roleId must be non-null, since equals is called on it.
                return position instanceof Position && roleId.equals(((Position) position).getTeamRoleId());
            }
        }));
        return new Expenditures(expenses);
    }

    public Expenditures getExpenses() {
        List<Expenditure> expenses = Lists.newArrayList(Iterables.filter(expenditures, new Predicate<Expenditure>() {
            @Override
            public boolean apply(Expenditure expense) {
                return expense instanceof Expense;
            }
        }));
        return new Expenditures(expenses);
    }

    public Expenditures getPositions() {
        List<Expenditure> expenses = Lists.newArrayList(Iterables.filter(expenditures, new Predicate<Expenditure>() {
            @Override
            public boolean apply(Expenditure expense) {
                return expense instanceof Position;
            }
        }));
        return new Expenditures(expenses);
    }

    public Integer size() {
        // Counts all items, expenses and positions together.
        return expenditures.size();
    }

    public Expenditures getExpenditures(final List<ExpenseCategory> categories, final List<String> expenditureTypes) {
        final List<Expenditure> expenditures = Lists.newArrayList(Iterables.filter(this.expenditures, new Predicate<Expenditure>() {

            @Override
            public boolean apply(Expenditure expenditure) {
                // Expense items must match both lists, so an empty list of either selects nothing.
                return expenditure instanceof Expense && categories.contains(expenditure.getCategory()) && expenditureTypes.contains(expenditure.getType());
            }
        }));
        return new Expenditures(expenditures);
    }

    public Expenditures getPositions(final List<ExpenseCategory> categories, final List<Integer> roleIds) {
        final List<Expenditure> expenditures = Lists.newArrayList(Iterables.filter(this.expenditures, new Predicate<Expenditure>() {

            @Override
            public boolean apply(Expenditure expenditure) {
                // The same rule for positions, with role ids in place of types.
                return expenditure instanceof Position && categories.contains(expenditure.getCategory()) && roleIds.contains(((Position) expenditure).getTeamRoleId());
            }
        }));
        return new Expenditures(expenditures);
    }

    /* Returns the expenditures that are instances of the given class, typed as that class */
    public <T extends Expenditure> List<T> list(final Class<T> expenditureClass) {
        final List<Expenditure> expenditures = Lists.newArrayList(Iterables.filter(this.expenditures, new Predicate<Expenditure>() {

            @Override
            public boolean apply(Expenditure expense) {
                // isAssignableFrom also admits subclasses of the given class, so
                // list(Expenditure.class) returns every item.
                return expenditureClass.isAssignableFrom(expense.getClass());
            }
        }));
        List<T> typedExpenditures = Lists.newArrayList();
        for (Expenditure expenditure : expenditures) {
            // Unchecked cast; it matches because only items assignable to the given class passed
            // the filter above.
            typedExpenditures.add((T) expenditure);
        }
        return typedExpenditures;
    }

    public Maybe<Baseline> getBaseline() {
        // Empty Maybe when no baseline was set, as on every filtered result.
        return Option.option(baseline);
    }
}
