/*
 * Converts stored CommentAO rows to Comment models and back, serving CommentDao when it loads,
 * lists and updates comments.
 */
package com.pridedor.folio.model.comment;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.mappers.AOMapper;
import com.pridedor.folio.web.rest.folio.overview.LinkContextEntry;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Mapper between the {@link com.pridedor.folio.model.comment.CommentAO},
 * and its corresponding {@link com.pridedor.folio.model.comment.Comment}.
 */
@Service
public class CommentMapper implements AOMapper<CommentAO, Comment> {

    @Override
    public Comment toModel(CommentAO record) {
        if(record == null) {
            return null;
        }
        Comment comment = new Comment(record.getId());
        comment.setAuthor(record.getAuthor());
        comment.setCreated(record.getCreated());
        comment.setComment(record.getComment());
        comment.setComponentId(record.getComponentId());
        // valueOf throws IllegalArgumentException if the stored text is not an exact constant
        // name; rows written through createFieldsMap or update hold name() values and so read
        // back.
        comment.setFolioType(LinkContextEntry.FolioType.valueOf(record.getComponentType()));
        comment.setType(CommentType.valueOf(record.getType()));
        comment.setLevel(CommentLvl.valueOf(record.getLevel()));
        return comment;
    }

    @Override
    public void update(Comment source, CommentAO target){
        target.setAuthor(source.getAuthor());
        target.setComment(source.getComment());
        target.setType(source.getType().name());
        target.setLevel(source.getLevel().name());
        target.setComponentId(source.getComponentId());
        target.setComponentType(source.getFolioType().name());
        // The entity column is a Timestamp, so the Date is rebuilt from its millisecond value.
        target.setCreated(new Timestamp(source.getCreated().getTime()));
    }

    /**
     * A null array yields an empty list. A null element becomes a null entry, because the
     * single-record toModel returns null for it. Order is kept, so CommentDao's newest-first
     * sorting survives.
     */
    public List<Comment> toModel(CommentAO[] commentAOs)
    {
        final List<Comment> comments = Lists.newArrayList();
        if (commentAOs != null)
        {
            for (final CommentAO commentAO : commentAOs)
            {
                comments.add(toModel(commentAO));
            }
        }
        return comments;
    }
}
