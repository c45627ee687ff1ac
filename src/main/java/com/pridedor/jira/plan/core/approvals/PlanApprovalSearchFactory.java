/*
 * Turns a REST search bean into approval search parameters by converting the bean's integer status
 * codes into a set of workflow statuses. A null bean is rejected with IllegalArgumentException.
 * Each code is resolved through PlanWorkflowStatus.fromCode; an unsupported code is logged and
 * rethrown as a bad-request validation error on the statusCode field. A null or empty code array
 * yields an empty set, and repeated codes collapse into one entry.
 */
package com.pridedor.jira.plan.core.approvals;

import com.google.common.collect.Sets;
import com.pridedor.core.validation.FieldValidationException;
import com.pridedor.jira.plan.core.api.PlanWorkflowStatus;
import com.pridedor.jira.plan.core.rest.api.PlanApprovalSearchBean;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Logger;

public class PlanApprovalSearchFactory {

    private static final Logger LOGGER = org.apache.log4j.Logger.getLogger(PlanApprovalSearchFactory.class);

    /**
     * Throws so the class cannot be instantiated even by reflection; only its static methods are
     * meant to be used.
     */
    private PlanApprovalSearchFactory() {
        throw new IllegalStateException("Utility class");
    }

    public static PlanApprovalSearchParams newSearchParams(final PlanApprovalSearchBean bean) {
        if (bean == null) {
            throw new IllegalArgumentException("Bean should not be null.");
        }
        return new PlanApprovalSearchParams()
            .withStatuses(toStatusSet(bean.getStatusCodes()));
    }

    private static Set<PlanWorkflowStatus> toStatusSet(final Integer[] array) {
        final Set<PlanWorkflowStatus> set = Sets.newHashSet();
        if (ArrayUtils.isNotEmpty(array)) {
            final List<Integer> stausCodes = Arrays.asList(array);
            for (final Integer statusCode : stausCodes) {
                // A null entry is passed on as code 0, so it succeeds or fails exactly as fromCode
                // treats 0.
                final int code = statusCode != null ? statusCode : 0;
                set.add(getStatus(code));
            }
        }
        return set;
    }

    private static PlanWorkflowStatus getStatus(int statusCode) {
        try {
            return PlanWorkflowStatus.fromCode(statusCode);
        } catch (IllegalArgumentException e) {
            LOGGER.info(e);
            throw FieldValidationException.badRequest("statusCode", "tempo-planning-api.approval.status.not.supported");
        }
    }
}
