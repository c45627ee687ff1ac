/*
 * Answers user-index searches as paged lists of users. getUserInfo first validates the date
 * strings, checking the format and then the order. It throws ServiceException if either check
 * fails, and only then lets the factory build the permission-restricted query. The rows returned
 * by the index service are merged into one bean per user key, with that user's role names gathered
 * together. The beans are sorted by display name and cut to the requested page. Avatars are looked
 * up only for the beans on that page.
 */
package com.pridedor.jira.plan.core.indexing;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.pridedor.jira.plan.core.ao.AoUserIndexService;
import com.pridedor.jira.plan.core.rest.api.PaginatedResult;
import com.pridedor.jira.plan.core.rest.api.UserIndexBean;
import com.pridedor.jira.plan.core.util.IsoDateParserHelper;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.service.ServiceException;
import com.pridedor.platform.api.user.UserAvatarService;
import com.pridedor.platform.api.user.UserRepository;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserIndexSearchServiceImpl implements UserIndexSearchService
{
    private final AoUserIndexService aoUserIndexService;
    private final UserAvatarService userAvatarService;
    private final IndexQueryFactory indexQueryFactory;
    private final UserRepository userRepository;
    private final I18nResources i18nResources;

    @Autowired
    public UserIndexSearchServiceImpl(AoUserIndexService aoUserIndexService,
                                      UserAvatarService userAvatarService,
                                      IndexQueryFactory indexQueryFactory,
                                      UserRepository userRepository,
                                      I18nResources i18nResources)
    {
        this.aoUserIndexService = aoUserIndexService;
        this.userAvatarService = userAvatarService;
        this.indexQueryFactory = indexQueryFactory;
        this.userRepository = userRepository;
        this.i18nResources = i18nResources;
    }

    @Override
    public PaginatedResult<UserIndexBean> getUserInfo(UserIndexSearchParams searchParams) {
        // Validation has to run before create, because toIndexQueryBuilder parses the date strings
        // with LocalDate.
        ErrorCollection errorCollection = validateDates(searchParams.getFrom(), searchParams.getTo());
        if (errorCollection.hasAnyErrors())
        {
            throw new ServiceException(errorCollection);
        }

        // The factory may return null when the user can browse no teams, and that null goes to
        // searchIndex unchanged.
        return getUserInfoFromRows(
                searchIndex(indexQueryFactory.create(searchParams)),
                searchParams.getMaxResults(),
                searchParams.getStartAt());
    }

    @Override
    public List<UserIndexRow> searchIndex(IndexQuery indexQuery) {
        return aoUserIndexService.getRows(indexQuery);
    }

    @VisibleForTesting
    PaginatedResult<UserIndexBean> getUserInfoFromRows(final List<UserIndexRow> result, int maxResults, int startAt)
    {
        final List<UserIndexBean> userRows = getUserIndexBeans(result);

        // String.compareTo is case-sensitive, so "Zed" sorts before "adam". The sort is needed
        // because the beans come out of a HashMap in no set order.
        userRows.sort(new Comparator<UserIndexBean>()
        {
            @Override
            public int compare(final UserIndexBean thisUser, final UserIndexBean otherUser)
            {
                return thisUser.getDisplayName().compareTo(otherUser.getDisplayName());
            }
        });

        // Both bounds are clamped to the list size. Example: with 25 users, startAt 20 and
        // maxResults 10 give subList(20,25), five beans, while startAt 30 gives subList(25,25),
        // which is empty.
        final List<UserIndexBean> page = userRows.subList(Math.min(startAt, userRows.size()), Math.min(startAt + maxResults, userRows.size()));

        // Fetches avatars only for the current page, not for every matched user.
        for (final UserIndexBean userIndexBean : page)
        {
            userIndexBean.setAvatar(userAvatarService.getAvatarUrlNoPermCheck(userRepository.getUserByKeyEvenWhenUnknown(userIndexBean.getKey())));
        }
        // The total is the number of users before paging, not the size of the page.
        return new PaginatedResult<>(page, maxResults, startAt, userRows.size());
    }

    /**
     * Each user's bean is created from that user's first row, which supplies the name, display
     * name and active flag; later rows only add roles. Roles go into a TreeSet, so they are
     * alphabetical and free of duplicates. A user whose rows all lack a role keeps the value given
     * at construction.
     */
    private ArrayList<UserIndexBean> getUserIndexBeans(List<UserIndexRow> result) {
        Map<String, Set<String>> roleMap = Maps.newHashMap();
        Map<String, UserIndexBean> beanMap = Maps.newHashMap();
        for (UserIndexRow row : result)
        {
            String userKey = row.getUserKey();
            // Skips "sysadmin" and any key starting with "addon_", ignoring case.
            if (isSystemUser(userKey))
            {
                continue;
            }

            String roleName = row.getRoleName();
            if (!roleMap.containsKey(userKey))
            {
                roleMap.put(userKey, Sets.<String>newTreeSet());
            }
            Set<String> userRoles = roleMap.get(userKey);
            if (roleName != null)
            {
                userRoles.add(roleName);
                roleMap.put(userKey, userRoles);
            }

            UserIndexBean bean;
            if (!beanMap.containsKey(userKey))
            {
                bean = new UserIndexBean(row.getUserName(), row.getDisplayName(), userKey, row.isActive(), null);
            }
            else
            {
                bean = beanMap.get(userKey);
            }
            if (roleName != null)
            {
                Set<String> roles = roleMap.get(userKey);
                // Sets the same TreeSet instance each time, so roles from later rows also show in
                // the bean.
                bean.setRoleNames(roles);
            }

            beanMap.put(userKey, bean);
        }
        return Lists.newArrayList(beanMap.values());
    }

    private ErrorCollection validateDates(final String from, final String to)
    {
        // Returns early on a format error so that the invalid strings are never parsed below.
        ErrorCollection errorCollection = areDateFormatsValid(from, to);
        if (errorCollection.hasAnyErrors())
        {
            return errorCollection;
        }

        // Blank dates take the same fixed bounds that UserIndexRow uses for missing membership
        // dates.
        final LocalDate fromDate = dateOrDefault(from, "1973-01-01");
        final LocalDate toDate = dateOrDefault(to, "9999-12-31");

        // Equal dates pass, and only an end strictly before the start fails. For example, from
        // 2020-05-10 to 2020-05-01 adds the error.
        if (toDate.isBefore(fromDate))
        {
            errorCollection.addError("dates", i18nResources.getText("tempo-planning-api.start.must.be.before.end"));
            errorCollection.addReason(ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return errorCollection;
    }

    private ErrorCollection areDateFormatsValid(String from, String to)
    {
        final ErrorCollection errorCollection = new SimpleErrorCollection();

        // One combined check produces a single "dates" error, whichever of the two strings is at
        // fault.
        if (!isParsableOrBlank(from) || !isParsableOrBlank(to))
        {
            errorCollection.addError("dates", i18nResources.getText("tempo-planning-api.validation.invalid.date.format"));
            errorCollection.addReason(ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return errorCollection;
    }

    /**
     * Blank covers null, empty and whitespace-only strings, so an absent date counts as valid.
     */
    private static boolean isParsableOrBlank(final String dateString)
    {
        return IsoDateParserHelper.isDateStringParsable(dateString) || StringUtils.isBlank(dateString);
    }

    private static LocalDate dateOrDefault(String date, String defaultDate)
    {
        if (StringUtils.isNotBlank(date))
        {
            return new LocalDate(date);
        }
        else
        {
            return new LocalDate(defaultDate);
        }
    }

    /**
     * Example: "ADDON_x" and "SysAdmin" both return true after lowercasing.
     */
    private boolean isSystemUser(String userKey) {
        String lowerCaseUserKey = userKey.toLowerCase();
        return lowerCaseUserKey.equals("sysadmin") || lowerCaseUserKey.startsWith("addon_");
    }
}
