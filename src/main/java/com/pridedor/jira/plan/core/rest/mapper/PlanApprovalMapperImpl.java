/*
 * Converts plan approvals between the domain object and the REST beans, in both directions. On
 * input, both bean shapes are reduced to a reviewer key and a status code, which
 * constructPlanApproval turns into a PlanApproval for the given allocation id. Missing or unknown
 * values become bad-request field errors. On output, the requester and reviewer are resolved to
 * user beans with avatar URLs, and the latest action is paired with its translated message.
 * Timestamps are rendered as text, so the bean carries display-ready values.
 */
package com.pridedor.jira.plan.core.rest.mapper;

import com.pridedor.core.validation.FieldValidationException;
import com.pridedor.jira.plan.core.api.PlanWorkflowStatus;
import com.pridedor.jira.plan.core.approvals.PlanApproval;
import com.pridedor.jira.plan.core.approvals.PlanApprovalAction;
import com.pridedor.jira.plan.core.rest.UserBean;
import com.pridedor.jira.plan.core.rest.api.PlanApprovalBean;
import com.pridedor.jira.plan.core.rest.api.PlanApprovalInputBean;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAvatarService;
import com.pridedor.platform.api.user.UserRepository;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.log4j.Logger;
import org.joda.time.LocalDateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PlanApprovalMapperImpl implements PlanApprovalMapper {

    private static final Logger LOGGER = Logger.getLogger(PlanApprovalMapper.class);

    /**
     * Joda pattern shared by the created and updated timestamps: a 24-hour clock, seconds, and no
     * zone or offset.
     */
    private static final String APPROVAL_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Message keys, one per PlanApprovalAction constant handled in
     * getActionKeyAndTranslatedMessage, each translated through i18nResources when a bean is
     * built.
     */
    private static final String SUBMITTED_MESSAGE = "tempo-planning-api.approval.action.submitted";
    private static final String REJECTED_MESSAGE = "tempo-planning-api.approval.action.rejected";
    private static final String APPROVED_MESSAGE = "tempo-planning-api.approval.action.approved";
    private static final String REOPENED_MESSAGE = "tempo-planning-api.approval.action.reopened";
    private static final String DELETED_MESSAGE = "tempo-planning-api.approval.action.deleted";
    private static final String STATUS_RESET_MESSAGE = "tempo-planning-api.approval.action.status.reset";
    private static final String NO_CHANGE_MESSAGE = "tempo-planning-api.approval.action.no.status.change";

    private final UserAvatarService userAvatarService;
    private final I18nResources i18nResources;
    private final UserRepository userRepository;

    @Autowired
    public PlanApprovalMapperImpl(
        UserAvatarService userAvatarService,
        I18nResources i18nResources,
        UserRepository userRepository) {
        this.userAvatarService = userAvatarService;
        this.i18nResources = i18nResources;
        this.userRepository = userRepository;
    }

    /**
     * A null bean gives null, so a request without an approval carries none; a present bean
     * without a non-blank reviewer key is rejected against the "reviewer" field.
     */
    @Override
    public PlanApproval fromBean(PlanApprovalBean bean, int allocationId) {
        if (bean == null) {
            return null;
        }
        UserBean reviewer = bean.getReviewer();
        if (reviewer != null && !StringUtils.isBlank(reviewer.getKey())) {
            return constructPlanApproval(bean.getStatusCode(), reviewer.getKey(), allocationId);
        }
        throw FieldValidationException.badRequest("reviewer",
            "tempo-planning-api.approval.reviewer.required");
    }

    /**
     * Same as the bean variant, except that the reviewer comes as a plain key and the error names
     * the "reviewerKey" field.
     */
    @Override
    public PlanApproval fromBean(PlanApprovalInputBean bean, int allocationId) {
        if (bean == null) {
            return null;
        }
        if (StringUtils.isBlank(bean.getReviewerKey())) {
            throw FieldValidationException.badRequest("reviewerKey",
                "tempo-planning-api.approval.reviewer.required");
        }
        return constructPlanApproval(bean.getStatusCode(), bean.getReviewerKey(), allocationId);
    }

    /**
     * A null approval gives null, so an allocation without an approval produces no approval bean.
     */
    @Override
    public PlanApprovalBean toBean(PlanApproval planApproval) {
        if (planApproval == null) {
            return null;
        }
        // Requester and reviewer are resolved the same way, each wrapped in a UserBean together
        // with the avatar URL from the avatar service.
        TempoUser requester =
            userRepository.getUserByKeyEvenWhenUnknown(planApproval.getRequesterKey());
        UserBean requesterBean =
            new UserBean(requester, userAvatarService.getAvatarUrlNoPermCheck(requester));
        TempoUser reviewer =
            userRepository.getUserByKeyEvenWhenUnknown(planApproval.getReviewerKey());
        UserBean reviewerBean =
            new UserBean(reviewer, userAvatarService.getAvatarUrlNoPermCheck(reviewer));
        Pair<String, String> actionKeyAndMessage =
            getActionKeyAndTranslatedMessage(planApproval.getLatestAction());
        LocalDateTime updated = planApproval.getUpdated();
        // A missing timestamp stays null in the bean rather than being formatted.
        String updatedTime = updated != null ? updated.toString(APPROVAL_TIME_FORMAT) : null;
        LocalDateTime created = planApproval.getCreated();
        String createdTime = created != null ? created.toString(APPROVAL_TIME_FORMAT) : null;
        return new PlanApprovalBean().withRequester(requesterBean)
            .withReviewer(reviewerBean)
            .withStatusCode(planApproval.getStatus().getCode())
            .withLatestAction(actionKeyAndMessage.getLeft(), actionKeyAndMessage.getRight())
            .withUpdated(updatedTime)
            .withCreated(createdTime);
    }

    /**
     * The resulting approval holds only the allocation id, reviewer key and status; a requester,
     * timestamps and a latest action are not set here.
     */
    private PlanApproval constructPlanApproval(Integer statusCode, String reviewerKey,
                                               int allocationId) {
        // Checked before getStatus takes a primitive int, since unboxing a null Integer would
        // throw a NullPointerException instead of the field error.
        if (statusCode == null) {
            throw FieldValidationException.badRequest("statusCode",
                "tempo-planning-api.approval.status.not.supported");
        }
        PlanWorkflowStatus status = getStatus(statusCode);
        return PlanApproval.Builder.aPlanApproval().withAllocationId(allocationId)
            .withReviewerKey(reviewerKey)
            .withStatus(status)
            .build();
    }

    /**
     * A null Integer status code from either bean is rejected by the caller before it is unboxed
     * here.
     */
    private PlanWorkflowStatus getStatus(int statusCode) {
        // An unknown code and a null code yield the same "statusCode" bad request, so callers see
        // one error for both cases; only the unknown case is logged.
        try {
            return PlanWorkflowStatus.fromCode(statusCode);
        } catch (IllegalArgumentException e) {
            LOGGER.info(e);
            throw FieldValidationException.badRequest("statusCode",
                "tempo-planning-api.approval.status.not.supported");
        }
    }

    /**
     * Returns the action's enum name with its translated message; a null action yields a pair of
     * nulls, so both latest-action fields stay empty.
     */
    private Pair<String, String> getActionKeyAndTranslatedMessage(
        PlanApprovalAction latestAction) {
        if (latestAction == null) {
            return Pair.of(null, null);
        }
        switch (latestAction) {
            case SUBMITTED:
                return Pair.of(latestAction.toString(), i18nResources.getText(SUBMITTED_MESSAGE));
            case REJECTED:
                return Pair.of(latestAction.toString(), i18nResources.getText(REJECTED_MESSAGE));
            case APPROVED:
                return Pair.of(latestAction.toString(), i18nResources.getText(APPROVED_MESSAGE));
            case REOPENED:
                return Pair.of(latestAction.toString(), i18nResources.getText(REOPENED_MESSAGE));
            case DELETED:
                return Pair.of(latestAction.toString(), i18nResources.getText(DELETED_MESSAGE));
            case STATUS_RESET_BY_SYSTEM:
                return Pair.of(latestAction.toString(),
                    i18nResources.getText(STATUS_RESET_MESSAGE));
            case NO_STATUS_CHANGE:
                return Pair.of(latestAction.toString(),
                    i18nResources.getText(NO_CHANGE_MESSAGE));
            // Reached only by a PlanApprovalAction constant that has no case above.
            default:
                throw new IllegalArgumentException("Unrecognized action.");
        }
    }
}
