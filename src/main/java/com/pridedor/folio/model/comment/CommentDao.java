package com.pridedor.folio.model.comment;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.Entity;
import com.pridedor.folio.model.GenericActiveObjectsDao;
import com.pridedor.folio.model.exceptions.EntityNotFoundException;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.web.rest.folio.overview.LinkContextEntry;

import java.util.Date;
import java.util.List;
import java.util.Map;

import net.java.ao.Query;

import org.apache.commons.lang.Validate;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * A data access object for the comment entity.
 */
@Service
public class CommentDao extends GenericActiveObjectsDao<CommentAO> {

    @Autowired
    private CommentMapper commentMapper;

    public Comment findById(Long id) {
        CommentAO ao = loadAO(id);
        if (ao == null) {
            return null;
        }
        return commentMapper.toModel(ao);
    }

    /**
     * Add a comment to the system.
     * @param fields a map of fields to values
     * @return the in-memory model representation of the comment that was added to the system
     */
    public Comment addComment(Map<String, Object> fields) {
        return commentMapper.toModel(create(fields));
    }

    /**
     * Overwrites every stored column from the model, including created, and throws
     * EntityNotFoundException if no row has the comment's ID.
     */
    public Comment update(Comment comment) {
        Validate.notNull(comment, "Comment object must not be null when updating");
        CommentAO commentAO = loadAO(comment.getId());
        if(commentAO == null){
            throw new EntityNotFoundException(CommentAO.class, comment.getId());
        }
        commentMapper.update(comment, commentAO);
        commentAO.save();
        return comment;
    }

    /**
     * Retrieves the last comment that matches the provided type of comment
     * and that was added on or before the provided date
     *
     * @param componentId
     * @param folioType
     * @param type
     * @param date
     * @return the comment that satisfied the criterias, null if none do.
     */
    public Comment getLastComment(Long componentId, LinkContextEntry.FolioType folioType, CommentType type, LocalDate date) {
        // Results are newest first, so index 0 is the latest matching comment created up to the
        // end of the given day; the end of day makes comments from later that same day count too.
        CommentAO[] commentAOs = ao.find(CommentAO.class, orderedByDate(getQueryBefore(TimeUtils.endOfDay(date), componentId, folioType.name(), type.name())));
        return commentAOs.length > 0 ? commentMapper.toModel(commentAOs[0]) : null;
    }

    public List<Comment> getComments(Long componentId, LinkContextEntry.FolioType folioType, CommentType type) {
        return commentMapper.toModel(ao.find(CommentAO.class, orderedByDate(getQueryForSpecificType(componentId, folioType.name(), type.name()))));
    }

    public List<Comment> getComments(Long componentId, LinkContextEntry.FolioType folioType) {
        return commentMapper.toModel(ao.find(CommentAO.class, orderedByDate(getQueryForComponent(componentId, folioType.name()))));
    }

    /*
    Retrieves all comments added for the specific component within the specified date range, sorted in descending order by date added
    */
    public List<Comment> getCommentsBetween(Long componentId, LinkContextEntry.FolioType folioType, CommentType type, LocalDate from, LocalDate to) {
        // A missing bound gives an empty list rather than an open-ended range.
        if(from == null || to == null) return Lists.newArrayList();
        // Both bounds are inclusive: from the start of the first day to the end of the last day,
        // so from equal to to returns that single day.
        return commentMapper.toModel(ao.find(CommentAO.class, orderedByDate(getQueryBetween(componentId, folioType.name(), type.name(), TimeUtils.startOfDay(from), TimeUtils.endOfDay(to)))));
    }

    public void deleteComment(Comment comment) {
        delete(comment.getId());
    }

    public void deleteComments(Long componentId, LinkContextEntry.FolioType folioType) {
        // Deletes every comment of this component regardless of comment type.
        delete(ao.find(CommentAO.class, getQueryForComponent(componentId, folioType.name())));
    }

    /**
     * Count how many comments are of the specified type and were added to the provided component
     *
     * @param componentId Component to which the comments are attached
     * @param folioType   Type of the component
     * @param type        Type of comment
     * @return number of found comments
     */
    public int count(Long componentId, LinkContextEntry.FolioType folioType,  CommentType type) {
        // Uses the same filter as the typed getComments, so the count always matches that list's
        // size.
        return ao.count(CommentAO.class, getQueryForSpecificType(componentId, folioType.name(), type.name()));
    }

    public int count(Long componentId, LinkContextEntry.FolioType folioType) {
        return ao.count(CommentAO.class, getQueryForComponent(componentId, folioType.name()));
    }

    private Query getQueryForComponent(Long componentId, String folioType) {
        return Query.select().
                where(CommentAO.COMPONENT_ID + " = ? AND " +
                        CommentAO.COMPONENT_TYPE + " = ?", componentId, folioType);
    }

    private Query getQueryForSpecificType(Long componentId, String folioType, String type) {
        return Query.select().
                where(CommentAO.TYPE + " = ? AND " +
                        CommentAO.COMPONENT_ID + " = ? AND " +
                        CommentAO.COMPONENT_TYPE + " = ?",
                        type, componentId, folioType);
    }

    private Query getQueryBefore(Date date, Long componentId, String folioType, String type) {
        return Query.select().
                where(CommentAO.TYPE + " = ? AND " +
                        CommentAO.COMPONENT_ID + " = ? AND " +
                        CommentAO.COMPONENT_TYPE + " = ? AND " +
                        CommentAO.CREATED + " <= ?",
                        type, componentId, folioType, date);
    }

    private Query getQueryBetween(Long componentId, String folioType, String type, Date from, Date to) {
        return Query.select().
                where(CommentAO.TYPE + " = ? AND " +
                        CommentAO.COMPONENT_ID + " = ? AND " +
                        CommentAO.COMPONENT_TYPE + " = ? AND " +
                        CommentAO.CREATED + " >= ? AND " +
                        CommentAO.CREATED + " <= ?",
                        type, componentId, folioType, from, to);
    }

    /**
     * Descending by creation time, then by ID, so comments sharing a timestamp still come back in
     * a stable order with the highest ID first; getLastComment relies on this.
     */
    private Query orderedByDate(Query query) {
        // We add sorting by id just in case two comments would be created at the very same time
        return query.order(CommentAO.CREATED + " DESC," + CommentAO.ID + " DESC");
    }
}
