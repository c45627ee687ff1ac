// Part of the Jira host stand-in: evaluates JQL over the stand-in's issues (matching, order, validation and the projects
// and issue types a query names). Fields: project, issuetype, status, resolution, priority, assignee, reporter, labels,
// component, fixVersion, key/issuekey/id, parent, filter, summary, description, text, originalEstimate,
// remainingEstimate, timeSpent, created, updated, due, resolved and custom fields (cf[10000], customfield_10000 or name).
package jirahost.issues;

import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.issue.comparator.IssueKeyComparator;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.impl.DateCFType;
import com.atlassian.jira.issue.customfields.impl.DateTimeCFType;
import com.atlassian.jira.issue.customfields.impl.NumberCFType;
import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.jql.context.IssueTypeContext;
import com.atlassian.jira.jql.context.ProjectContext;
import com.atlassian.jira.jql.context.QueryContext;
import com.atlassian.jira.jql.operand.DefaultJqlOperandResolver;
import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.query.Query;
import com.atlassian.query.clause.AndClause;
import com.atlassian.query.clause.Clause;
import com.atlassian.query.clause.NotClause;
import com.atlassian.query.clause.OrClause;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.EmptyOperand;
import com.atlassian.query.operand.FunctionOperand;
import com.atlassian.query.operator.Operator;
import com.atlassian.query.order.SearchSort;
import com.atlassian.query.order.SortOrder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Evaluates parsed queries over the store's issues. A table of field definitions, built in the
 * constructor, says how each field's values are read and compared; custom fields are looked up on
 * demand. search, validate and context each walk the clause tree using that table. It differs from
 * Jira in four ways. search applies no browse permission, and the user goes only to the operand
 * resolver. ~ is a case-insensitive substring test after dropping * and ?, not a word-based text
 * search. text covers only summary and description. Validation knows only the functions
 * currentUser and now.
 */
public class JqlEngine
{
    private static final int EQUAL = 0;
    private static final int TEXT = 1;
    private static final int DURATION = 2;
    private static final int NUMBER = 3;
    private static final int DATE = 4;
    private static final Set<String> FILTER = new HashSet<String>(Arrays.asList("filter", "request", "savedfilter", "searchrequest"));
    private static final List<Operator> ORDERING = Arrays.asList(Operator.GREATER_THAN, Operator.GREATER_THAN_EQUALS,
            Operator.LESS_THAN, Operator.LESS_THAN_EQUALS);

    private final IssueStore store;
    private final UserManager userManager;
    private final DefaultJqlOperandResolver operandResolver = new DefaultJqlOperandResolver();
    private final Map<String, FieldDef> fields = new LinkedHashMap<String, FieldDef>();

    /** How a field's values are read from an issue and compared. */
    private static final class FieldDef
    {
        final String name;
        final int kind;
        final Function<IssueImpl, List<Object>> values;
        final Predicate<String> known;
        final boolean user;

        FieldDef(String name, int kind, Function<IssueImpl, List<Object>> values, Predicate<String> known, boolean user)
        {
            this.name = name;
            this.kind = kind;
            this.values = values;
            this.known = known;
            this.user = user;
        }
    }

    JqlEngine(IssueStore store, UserManager userManager)
    {
        this.store = store;
        this.userManager = userManager;
        def(EQUAL, i -> one(i.getProjectObject()), v -> store.project(v) != null, false, "project");
        def(EQUAL, i -> one(i.getIssueType()), v -> constant(store.issueTypes(), v), false, "issuetype", "type");
        def(EQUAL, i -> one(i.getStatus()), v -> constant(store.statuses(), v), false, "status");
        def(EQUAL, i -> one(i.getResolution()), v -> "unresolved".equalsIgnoreCase(v) || constant(store.resolutions(), v), false, "resolution");
        def(EQUAL, i -> one(i.getPriority()), v -> constant(store.priorities(), v), false, "priority");
        def(EQUAL, i -> one(i.getAssigneeId()), this::knownUser, true, "assignee");
        def(EQUAL, i -> one(i.getReporterId()), this::knownUser, true, "reporter");
        def(EQUAL, i -> new ArrayList<Object>(i.labels), null, false, "labels");
        def(EQUAL, i -> new ArrayList<Object>(i.getComponents()), v -> anyNamed(store.components(), v), false, "component");
        def(EQUAL, i -> new ArrayList<Object>(i.getFixVersions()), v -> anyNamed(store.versions(), v), false, "fixVersion", "fixfor");
        def(EQUAL, i -> one(i), v -> store.issue(v) != null, false, "issuekey", "key", "issue", "id");
        def(EQUAL, i -> one(i.getParentObject()), v -> store.issue(v) != null, false, "parent");
        def(TEXT, i -> one(i.getSummary()), null, false, "summary");
        def(TEXT, i -> one(i.getDescription()), null, false, "description");
        def(TEXT, i -> Arrays.<Object>asList(i.getSummary(), i.getDescription()), null, false, "text");
        def(DURATION, i -> one(i.getOriginalEstimate()), null, false, "originalEstimate", "timeoriginalestimate");
        def(DURATION, i -> one(i.getEstimate()), null, false, "remainingEstimate", "timeestimate");
        def(DURATION, i -> one(i.getTimeSpent()), null, false, "timeSpent", "timespent");
        def(DATE, i -> one(i.getCreated()), null, false, "created", "createdDate");
        def(DATE, i -> one(i.getUpdated()), null, false, "updated", "updatedDate");
        def(DATE, i -> one(i.getDueDate()), null, false, "due", "duedate");
        def(DATE, i -> one(i.getResolutionDate()), null, false, "resolved", "resolutiondate");
    }

    private void def(int kind, Function<IssueImpl, List<Object>> values, Predicate<String> known, boolean user, String... names)
    {
        FieldDef field = new FieldDef(names[0], kind, values, known, user);
        for (String name : names)
        {
            fields.put(name.toLowerCase(), field);
        }
    }

    private static List<Object> one(Object value)
    {
        return value == null ? Collections.emptyList() : Collections.singletonList(value);
    }

    private static boolean constant(List<HostConstant> constants, String value)
    {
        return constants.stream().anyMatch(c -> c.getId().equals(value) || c.getName().equalsIgnoreCase(value));
    }

    private boolean knownUser(String value)
    {
        return userManager.getUserByKey(value) != null || userManager.getUserByName(value) != null;
    }

    private boolean anyNamed(List<?> values, String literal)
    {
        return values.stream().anyMatch(value -> aliases(value, false).contains(literal.toLowerCase()));
    }

    /** The field of a JQL name, or null when there is none. */
    private FieldDef field(String name)
    {
        FieldDef field = fields.get(name.toLowerCase());
        if (field != null)
        {
            return field;
        }
        String id = name.toLowerCase().matches("cf\\[\\d+]") ? name.substring(3, name.length() - 1) : name;
        final HostCustomField customField = store.customField(id);
        if (customField == null)
        {
            return null;
        }
        CustomFieldType type = customField.getCustomFieldType();
        int kind = type instanceof NumberCFType ? NUMBER : type instanceof DateCFType || type instanceof DateTimeCFType ? DATE : TEXT;
        return new FieldDef(name, kind, issue -> {
            Object value = customField.getValue(issue);
            return value instanceof Collection ? new ArrayList<Object>((Collection<?>) value) : one(value);
        }, null, false);
    }

    public Query parse(String jql)
    {
        return Jql.parse(jql);
    }

    // ---------------------------------------------------------------- searching

    /** The issues matching the query, in its order (else in creation order). */
    public List<IssueImpl> search(Query query, ApplicationUser user)
    {
        Clause where = query == null ? null : query.getWhereClause();
        List<IssueImpl> result = new ArrayList<IssueImpl>();
        for (IssueImpl issue : store.issues())
        {
            if (where == null || matches(where, issue, user, 0))
            {
                result.add(issue);
            }
        }
        if (query != null)
        {
            Comparator<IssueImpl> order = null;
            for (SearchSort sort : query.getOrderByClause().getSearchSorts())
            {
                Comparator<IssueImpl> next = comparator(sort);
                order = next == null ? order : order == null ? next : order.thenComparing(next);
            }
            if (order != null)
            {
                result.sort(order);
            }
        }
        return result;
    }

    private Comparator<IssueImpl> comparator(SearchSort sort)
    {
        final FieldDef field = field(sort.getField());
        if (field == null)
        {
            return null;
        }
        final IssueKeyComparator keys = new IssueKeyComparator();
        Comparator<IssueImpl> comparator = (a, b) -> {
            List<Object> first = field.values.apply(a);
            List<Object> second = field.values.apply(b);
            Object x = first.isEmpty() ? null : first.get(0);
            Object y = second.isEmpty() ? null : second.get(0);
            if (x == null || y == null)
            {
                return x == null ? (y == null ? 0 : 1) : -1;
            }
            if (x instanceof IssueImpl)
            {
                return keys.compare(((IssueImpl) x).getKey(), ((IssueImpl) y).getKey());
            }
            if (x instanceof HostConstant && y instanceof HostConstant)
            {
                return Integer.compare(rank((HostConstant) x), rank((HostConstant) y));
            }
            if (x instanceof Comparable && x.getClass() == y.getClass() && !(x instanceof String))
            {
                @SuppressWarnings("unchecked")
                int byValue = ((Comparable<Object>) x).compareTo(y);
                return byValue;
            }
            return String.valueOf(x).compareToIgnoreCase(String.valueOf(y));
        };
        return sort.getOrder() == SortOrder.DESC ? comparator.reversed() : comparator;
    }

    /** The place of a constant in its seed list; priorities count down from the highest, so DESC puts it first. */
    private int rank(HostConstant constant)
    {
        List<HostConstant> all = new ArrayList<HostConstant>(store.issueTypes());
        all.addAll(store.statuses());
        all.addAll(store.resolutions());
        int priority = store.priorities().indexOf(constant);
        return priority >= 0 ? -priority : all.indexOf(constant);
    }

    public boolean matches(Clause clause, IssueImpl issue, ApplicationUser user, int depth)
    {
        if (clause instanceof AndClause)
        {
            return clause.getClauses().stream().allMatch(sub -> matches(sub, issue, user, depth));
        }
        if (clause instanceof OrClause)
        {
            return clause.getClauses().stream().anyMatch(sub -> matches(sub, issue, user, depth));
        }
        if (clause instanceof NotClause)
        {
            return !matches(((NotClause) clause).getSubClause(), issue, user, depth);
        }
        TerminalClause terminal = (TerminalClause) clause;
        Operator operator = terminal.getOperator();
        List<QueryLiteral> literals = operandResolver.getValues(user, terminal.getOperand(), terminal);
        if (FILTER.contains(terminal.getName().toLowerCase()))
        {
            boolean any = false;
            for (QueryLiteral literal : literals)
            {
                SearchRequest filter = literal.isEmpty() ? null : store.filter(literal.asString());
                any |= filter != null && depth < 10 && (filter.getQuery().getWhereClause() == null
                        || matches(filter.getQuery().getWhereClause(), issue, user, depth + 1));
            }
            return operator == Operator.NOT_EQUALS || operator == Operator.NOT_IN ? !any : any;
        }
        FieldDef field = field(terminal.getName());
        if (field == null)
        {
            return false;
        }
        List<Object> values = field.values.apply(issue);
        switch (operator)
        {
            case IS:
                return values.isEmpty();
            case IS_NOT:
                return !values.isEmpty();
            case EQUALS:
            case IN:
                return anyEqual(field, values, literals);
            case NOT_EQUALS:
            case NOT_IN:
                return !values.isEmpty() && !anyEqual(field, values, literals);
            case LIKE:
                return anyContains(values, literals);
            case NOT_LIKE:
                return !values.isEmpty() && !anyContains(values, literals);
            default:
                return anyOrdered(field, operator, values, literals);
        }
    }

    private boolean anyEqual(FieldDef field, List<Object> values, List<QueryLiteral> literals)
    {
        for (QueryLiteral literal : literals)
        {
            boolean empty = literal.isEmpty() || "resolution".equals(field.name) && "unresolved".equalsIgnoreCase(literal.asString());
            if (empty && values.isEmpty())
            {
                return true;
            }
            for (Object value : empty ? Collections.emptyList() : values)
            {
                if (field.kind == EQUAL || field.kind == TEXT ? aliases(value, field.user).contains(literal.asString().toLowerCase())
                        : field.kind == DATE && Values.isDay(literal.asString()) ? sameDay((Date) value, Values.date(literal.asString()))
                        : compare(field, value, literal) == 0)
                {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean anyContains(List<Object> values, List<QueryLiteral> literals)
    {
        for (QueryLiteral literal : literals)
        {
            String text = literal.isEmpty() ? null : literal.asString().replace("*", "").replace("?", "").toLowerCase();
            for (Object value : text == null ? Collections.emptyList() : values)
            {
                if (value != null && String.valueOf(value).toLowerCase().contains(text))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean anyOrdered(FieldDef field, Operator operator, List<Object> values, List<QueryLiteral> literals)
    {
        for (QueryLiteral literal : literals)
        {
            for (Object value : literal.isEmpty() ? Collections.emptyList() : values)
            {
                Integer comparison = compare(field, value, literal);
                if (comparison != null && (operator == Operator.GREATER_THAN ? comparison > 0
                        : operator == Operator.GREATER_THAN_EQUALS ? comparison >= 0
                        : operator == Operator.LESS_THAN ? comparison < 0 : comparison <= 0))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /** The value compared with the literal, or null when they cannot be compared. */
    private static Integer compare(FieldDef field, Object value, QueryLiteral literal)
    {
        String text = literal.asString();
        if (field.kind == DURATION)
        {
            Long seconds = Values.duration(text);
            return seconds == null ? null : Long.compare(((Number) value).longValue(), seconds);
        }
        if (field.kind == DATE)
        {
            Date date = Values.date(text);
            return date == null || !(value instanceof Date) ? null : Long.compare(((Date) value).getTime(), date.getTime());
        }
        if (field.kind == NUMBER)
        {
            Double number = number(text);
            return number == null || !(value instanceof Number) ? null : Double.compare(((Number) value).doubleValue(), number);
        }
        return String.valueOf(value).compareToIgnoreCase(text);
    }

    private static Double number(String text)
    {
        try
        {
            return Double.valueOf(text);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    private static boolean sameDay(Date value, Date day)
    {
        return day != null && Values.startOfDay(value).equals(Values.startOfDay(day));
    }

    /** The lower-case texts a literal may name a value by (ids, keys and names). */
    private Set<String> aliases(Object value, boolean user)
    {
        Set<String> aliases = new LinkedHashSet<String>();
        if (value instanceof HostConstant)
        {
            aliases.add(((HostConstant) value).getId());
            aliases.add(((HostConstant) value).getName());
        }
        else if (value instanceof ProjectImpl)
        {
            aliases.addAll(Arrays.asList(((ProjectImpl) value).getId().toString(), ((ProjectImpl) value).getKey(), ((ProjectImpl) value).getName()));
        }
        else if (value instanceof ProjectComponent)
        {
            aliases.add(((ProjectComponent) value).getId().toString());
            aliases.add(((ProjectComponent) value).getName());
        }
        else if (value instanceof VersionImpl)
        {
            aliases.add(((VersionImpl) value).getId().toString());
            aliases.add(((VersionImpl) value).getName());
        }
        else if (value instanceof IssueImpl)
        {
            aliases.add(((IssueImpl) value).getId().toString());
            aliases.add(((IssueImpl) value).getKey());
        }
        else if (value instanceof Option)
        {
            aliases.add(String.valueOf(((Option) value).getOptionId()));
            aliases.add(((Option) value).getValue());
        }
        else if (value instanceof Double && ((Double) value) == Math.rint((Double) value))
        {
            aliases.add(String.valueOf(((Double) value).longValue()));
        }
        else if (value != null)
        {
            aliases.add(String.valueOf(value));
            ApplicationUser account = user ? userManager.getUserByKey(String.valueOf(value)) : null;
            if (account != null)
            {
                aliases.add(account.getName());
            }
        }
        Set<String> lower = new HashSet<String>();
        for (String alias : aliases)
        {
            lower.add(alias == null ? "" : alias.toLowerCase());
        }
        return lower;
    }

    // ---------------------------------------------------------------- validation

    /** The errors of a query: unknown fields and values, unsupported operators, values of the wrong form. */
    public List<String> validate(Query query)
    {
        List<String> errors = new ArrayList<String>();
        if (query != null && query.getWhereClause() != null)
        {
            validate(query.getWhereClause(), errors);
        }
        for (SearchSort sort : query == null ? Collections.<SearchSort>emptyList() : query.getOrderByClause().getSearchSorts())
        {
            if (field(sort.getField()) == null)
            {
                errors.add("Not able to sort using field '" + sort.getField() + "'.");
            }
        }
        return errors;
    }

    private void validate(Clause clause, List<String> errors)
    {
        if (!(clause instanceof TerminalClause))
        {
            clause.getClauses().forEach(sub -> validate(sub, errors));
            return;
        }
        TerminalClause terminal = (TerminalClause) clause;
        String name = terminal.getName();
        Operator operator = terminal.getOperator();
        boolean isFilter = FILTER.contains(name.toLowerCase());
        FieldDef field = isFilter ? null : field(name);
        if (!isFilter && field == null)
        {
            errors.add("Field '" + name + "' does not exist or you do not have permission to view it.");
            return;
        }
        boolean likeOk = field != null && field.kind == TEXT;
        boolean orderOk = field != null && field.kind >= DURATION;
        boolean emptyOperand = terminal.getOperand() instanceof EmptyOperand;
        if ((operator == Operator.LIKE || operator == Operator.NOT_LIKE) && !likeOk || ORDERING.contains(operator) && !orderOk
                || (operator == Operator.IS || operator == Operator.IS_NOT) && (!emptyOperand || isFilter))
        {
            errors.add("The operator '" + operator.getDisplayString() + "' is not supported by the '" + name + "' field.");
            return;
        }
        if (terminal.getOperand() instanceof FunctionOperand && !Arrays.asList("currentuser", "now").contains(terminal.getOperand().getName().toLowerCase()))
        {
            errors.add("Unable to find JQL function '" + terminal.getOperand().getDisplayString() + "'.");
        }
        for (QueryLiteral literal : operandResolver.getValues(null, terminal.getOperand(), terminal))
        {
            String text = literal.asString();
            boolean valid = literal.isEmpty()
                    || (isFilter ? store.filter(text) != null
                    : field.kind == DURATION ? Values.duration(text) != null
                    : field.kind == DATE ? Values.date(text) != null
                    : field.kind == NUMBER ? number(text) != null
                    : field.known == null || field.known.test(text));
            if (!valid)
            {
                errors.add("The value '" + text + "' does not exist for the field '" + name + "'.");
            }
        }
    }

    // ---------------------------------------------------------------- context

    /** The projects (with the issue types) the query restricts to; all projects when it names none. */
    public QueryContext context(Query query)
    {
        Clause where = query == null ? null : query.getWhereClause();
        Set<String> projects = restriction(where, "project", 0);
        Set<String> types = restriction(where, "issuetype", 0);
        List<IssueTypeContext> typeContexts = new ArrayList<IssueTypeContext>();
        if (types == null)
        {
            typeContexts.add(IssueTypeContext.ALL);
        }
        else
        {
            for (String type : types)
            {
                typeContexts.add(new IssueTypeContext(type));
            }
        }
        List<QueryContext.ProjectIssueTypeContexts> contexts = new ArrayList<QueryContext.ProjectIssueTypeContexts>();
        if (projects == null)
        {
            contexts.add(new QueryContext.ProjectIssueTypeContexts(ProjectContext.ALL, typeContexts));
        }
        else
        {
            for (String project : projects)
            {
                contexts.add(new QueryContext.ProjectIssueTypeContexts(new ProjectContext(Long.valueOf(project)), typeContexts));
            }
        }
        return new QueryContext(contexts);
    }

    /** The ids a query allows for project or issuetype, or null for any. */
    private Set<String> restriction(Clause clause, String fieldName, int depth)
    {
        if (clause == null || clause instanceof NotClause || depth > 10)
        {
            return null;
        }
        if (clause instanceof TerminalClause)
        {
            TerminalClause terminal = (TerminalClause) clause;
            boolean positive = terminal.getOperator() == Operator.EQUALS || terminal.getOperator() == Operator.IN;
            List<QueryLiteral> literals = operandResolver.getValues(null, terminal.getOperand(), terminal);
            if (positive && FILTER.contains(terminal.getName().toLowerCase()) && literals.size() == 1)
            {
                SearchRequest filter = store.filter(literals.get(0).asString());
                return filter == null ? null : restriction(filter.getQuery().getWhereClause(), fieldName, depth + 1);
            }
            if (!positive || field(terminal.getName()) != fields.get(fieldName))
            {
                return null;
            }
            Set<String> ids = new LinkedHashSet<String>();
            for (QueryLiteral literal : literals)
            {
                String text = literal.asString();
                if ("project".equals(fieldName) && text != null && store.project(text) != null)
                {
                    ids.add(store.project(text).getId().toString());
                }
                for (HostConstant type : "issuetype".equals(fieldName) && text != null ? store.issueTypes() : Collections.<HostConstant>emptyList())
                {
                    if (type.getId().equals(text) || type.getName().equalsIgnoreCase(text))
                    {
                        ids.add(type.getId());
                    }
                }
            }
            return ids;
        }
        Set<String> result = null;
        for (Clause sub : clause.getClauses())
        {
            Set<String> ids = restriction(sub, fieldName, depth);
            if (clause instanceof OrClause && ids == null)
            {
                return null;
            }
            if (ids != null)
            {
                if (result == null)
                {
                    result = new LinkedHashSet<String>(ids);
                }
                else if (clause instanceof AndClause)
                {
                    result.retainAll(ids);
                }
                else
                {
                    result.addAll(ids);
                }
            }
        }
        return result;
    }
}
