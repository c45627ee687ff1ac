/*
 * Reads and changes a folio's comments. Each read runs inside doWithUserWithFolioBrowsePermission
 * and each write inside doWithUserWithUpdatePermission, with the work passed in as a
 * CommandWithReturn. Stored comments come from commentDao, are scoped by folio id and
 * LinkContextEntry.FolioType, and are converted with commentFactory. When no comment exists,
 * several paths return an emptyComment placeholder instead of nothing, so the client still gets an
 * entry carrying the folio id, type and edit flag.
 */
package com.pridedor.folio.service.comment;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.comment.Comment;
import com.pridedor.folio.model.comment.CommentDao;
import com.pridedor.folio.model.comment.CommentLvl;
import com.pridedor.folio.model.comment.CommentType;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.CommentService;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.web.rest.folio.comment.CommentEntries;
import com.pridedor.folio.web.rest.folio.comment.CommentEntry;
import com.pridedor.folio.web.rest.folio.overview.LinkContextEntry;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CommentServiceImpl extends AbstractResultService implements CommentService {

    @Autowired
    private CommentDao commentDao;
    @Autowired
    private CommentFactory commentFactory;

    @Override
    public ServiceOutcome<CommentEntry> renderWiki(FolioUser user, IFolio folio, CommentEntry commentEntry) {
        // No permission wrapper and no DAO access: the given entry is changed in place, its
        // plainTxt parsed into comment, and returned.
        commentEntry.comment = jiraService.parseWikiMarkup(commentEntry.plainTxt);
        return ServiceOutcomeImpl.ok(commentEntry);
    }

    @Override
    public ServiceOutcome<CommentEntry> getLastComment(final FolioUser user, final IFolio folio, final CommentType type, final LocalDate date) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<CommentEntry>>() {
            @Override
            public ServiceOutcome<CommentEntry> execute() throws Exception {
                // A null result from the DAO means no comment of this type exists for the folio at
                // this date. That case yields the placeholder entry rather than an error.
                Comment comment = commentDao.getLastComment(folio.getId(), LinkContextEntry.FolioType.ofFolio(folio), type, date);
                return ServiceOutcomeImpl.ok(comment == null ? emptyComment(user, folio, type) : commentFactory.buildCommentEntry(user, folio, comment));
            }
        });
    }

    /**
     * Confirms that a comment looked up only by id is one of this folio's comments of the same
     * type. Without this check, the update and delete paths would act on any id while checking
     * permission on a different folio. Returns false for null, and compares ids with
     * Objects.equals so boxed values are compared by value.
     */
    private boolean belongsToFolio(IFolio folio, Comment comment) {
        if (comment == null)
            return false;
        for (Comment candidate : commentDao.getComments(folio.getId(), LinkContextEntry.FolioType.ofFolio(folio), comment.getType()))
            if (Objects.equals(candidate.getId(), comment.getId()))
                return true;
        return false;
    }

    private CommentEntry emptyComment(FolioUser user, IFolio folio, CommentType type) {
        return CommentEntry.Empty(folio.isOpenForEditionBy(user), folio.getId(), LinkContextEntry.FolioType.ofFolio(folio), type);
    }

    @Override
    public ServiceOutcome<CommentEntries> getAllComments(final FolioUser user, final IFolio folio, final String type) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<CommentEntries>>() {
            @Override
            public ServiceOutcome<CommentEntries> execute() throws Exception {
                CommentEntries entries = new CommentEntries();
                entries.type = StringUtils.lowerCase(type);
                entries.componentId = folio.getId();
                entries.folioType = LinkContextEntry.FolioType.ofFolio(folio).getType();
                entries.canEdit = folio.isOpenForEditionBy(user);
                // A null type skips the lookup, giving an empty list and a count of 0. Otherwise
                // the name is matched case-insensitively, and a name that is not a CommentType
                // constant makes valueOf throw inside the command.
                if (type != null)
                    for (Comment comment : commentDao.getComments(folio.getId(), LinkContextEntry.FolioType.ofFolio(folio), CommentType.valueOf(type.toUpperCase())))
                        entries.comments.add(commentFactory.buildCommentEntry(user, folio, comment));
                entries.count = entries.comments.size();
                return ServiceOutcomeImpl.ok(entries);
            }
        });
    }

    @Override
    public ServiceOutcome<CommentEntries> getCommentsBetween(final FolioUser user, final IFolio folio, final CommentType type, final LocalDate from, final LocalDate to) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<CommentEntries>>() {
            @Override
            public ServiceOutcome<CommentEntries> execute() throws Exception {
                CommentEntries entries = new CommentEntries();
                entries.componentId = folio.getId();
                entries.folioType = LinkContextEntry.FolioType.ofFolio(folio).getType();
                // With no type, only componentId and folioType are filled in, and type, canEdit
                // and count are left unset.
                if (type == null)
                    return ServiceOutcomeImpl.ok(entries);
                LocalDate toDate = to == null ? TimeUtils.today() : to;
                // A missing start date, or one after the end (for example a from date three days
                // after toDate), falls back to the single latest comment as of toDate instead of a
                // range query. This calls getLastComment, which runs its own browse-permission
                // wrapper, and any error it returns is passed straight back.
                if (from == null || from.isAfter(toDate)) {
                    ServiceOutcome<CommentEntry> lastComment = getLastComment(user, folio, type, toDate);
                    if (!lastComment.isValid())
                        return ServiceOutcomeImpl.from(lastComment.getErrorCollection(), null);
                    entries.comments.add(lastComment.getReturnedValue());
                } else {
                    for (Comment comment : commentDao.getCommentsBetween(folio.getId(), LinkContextEntry.FolioType.ofFolio(folio), type, from, toDate)) {
                        entries.comments.add(commentFactory.buildCommentEntry(user, folio, comment));
                    }
                }
                entries.type = StringUtils.lowerCase(type.name());
                entries.canEdit = folio.isOpenForEditionBy(user);
                entries.count = entries.comments.size();
                // count is taken before the placeholder is added, so an empty range reports 0
                // while the list holds one placeholder entry. In the fallback branch
                // getLastComment already supplies a placeholder, so count is 1 there even with no
                // stored comments.
                if (entries.count == 0)
                    entries.comments.add(emptyComment(user, folio, type));
                return ServiceOutcomeImpl.ok(entries);
            }
        });
    }

    @Override
    public ServiceOutcome<CommentEntries> countComments(final FolioUser user, final IFolio folio, final String commentType) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<CommentEntries>>() {
            @Override
            public ServiceOutcome<CommentEntries> execute() throws Exception {
                CommentEntries entries = new CommentEntries();
                entries.type = StringUtils.lowerCase(commentType);
                entries.componentId = folio.getId();
                entries.folioType = LinkContextEntry.FolioType.ofFolio(folio).getType();
                entries.canEdit = folio.isOpenForEditionBy(user);
                // Unlike getAllComments there is no null guard: commentType must be non-null and
                // must name a CommentType constant, in any case.
                entries.count = commentDao.count(folio.getId(), LinkContextEntry.FolioType.ofFolio(folio), CommentType.valueOf(commentType.toUpperCase()));
                return ServiceOutcomeImpl.ok(entries);
            }
        });
    }

    @Override
    public ServiceOutcome<CommentEntry> addComment(final FolioUser user, final IFolio folio, final CommentEntry commentEntry) {
        return doWithUserWithUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<CommentEntry>>() {
            @Override
            public ServiceOutcome<CommentEntry> execute() throws Exception {
                // Type and level strings from the client are matched to enum constants
                // case-insensitively, and an unknown name makes valueOf throw.
                CommentType type = CommentType.valueOf(commentEntry.type.toUpperCase());
                CommentLvl level = CommentLvl.valueOf(commentEntry.level.toUpperCase());
                // The calling user's key is stored as author, with the current timestamp as
                // creation time. Only plainTxt is stored, and the entry's comment field is
                // ignored.
                Comment comment = commentDao.addComment(Comment.createFieldsMap(folio.getId(), LinkContextEntry.FolioType.ofFolio(folio), type, level, user.getUserKey(), commentEntry.plainTxt, TimeUtils.nowAsTimestamp()));
                // The response is built from the comment the DAO returns, not from the incoming
                // entry.
                return ServiceOutcomeImpl.ok(commentFactory.buildCommentEntry(user, folio, comment));
            }
        });
    }

    @Override
    public ServiceOutcome<CommentEntry> updateComment(final FolioUser user, final IFolio folio, final CommentEntry commentEntry) {
        return doWithUserWithUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<CommentEntry>>() {
            @Override
            public ServiceOutcome<CommentEntry> execute() throws Exception {
                Comment comment = commentDao.findById(commentEntry.id);
                // A missing id and a comment belonging to another folio or type give the same
                // "Comment not found" error.
                if (!belongsToFolio(folio, comment))
                    return ServiceOutcomeImpl.<CommentEntry>error("Comment not found");
                // Only level and text change, and type, author and creation time keep their stored
                // values.
                comment.setLevel(CommentLvl.valueOf(commentEntry.level.toUpperCase()));
                comment.setComment(commentEntry.plainTxt);
                return ServiceOutcomeImpl.ok(commentFactory.buildCommentEntry(user, folio, commentDao.update(comment)));
            }
        });
    }

    @Override
    public ServiceOutcome<CommentEntry> deleteComment(final FolioUser user, final IFolio folio, final Long commentId) {
        return doWithUserWithUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<CommentEntry>>() {
            @Override
            public ServiceOutcome<CommentEntry> execute() throws Exception {
                Comment comment = commentDao.findById(commentId);
                if (!belongsToFolio(folio, comment))
                    return ServiceOutcomeImpl.<CommentEntry>error("Comment not found");
                commentDao.deleteComment(comment);
                // The in-memory comment still gives the deleted comment's type. The response is
                // the latest remaining comment of that type as of today, or a placeholder, so the
                // client can show what now takes its place.
                return getLastComment(user, folio, comment.getType(), TimeUtils.today());
            }
        });
    }

}
