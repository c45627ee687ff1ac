/*
 * Builds a CommentEntry by copying a Comment's fields and reshaping them for the client. The text
 * is run through the inherited jiraService wiki parser. The date and time go through the inherited
 * date helper and TimeUtils. Enum names are lower-cased. Edit rights come from whether the folio
 * is open for editing by the viewing user.
 */
package com.pridedor.folio.service.comment;

import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.comment.Comment;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractFactory;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.web.rest.folio.comment.CommentEntry;
import com.pridedor.folio.web.rest.folio.overview.LinkContextEntry;

import org.springframework.stereotype.Service;

@Service
public class CommentFactoryImpl extends AbstractFactory implements CommentFactory {

    @Override
    public CommentEntry buildCommentEntry(FolioUser user, IFolio folio, Comment comment) {
        CommentEntry entry = new CommentEntry();
        entry.author = buildUserEntry(user, comment.getAuthor());
        entry.comment = jiraService.parseWikiMarkup(comment.getComment());
        entry.created = datePickerHelper.parseDateToString(comment.getCreated());
        entry.createdTime = TimeUtils.parseTimeToString(comment.getCreated());
        // Type, level and folio type are sent as lower-cased enum constant names.
        entry.type = comment.getType().name().toLowerCase();
        entry.level = comment.getLevel().name().toLowerCase();
        entry.id = comment.getId();
        entry.canEdit = folio.isOpenForEditionBy(user);
        entry.folioType = LinkContextEntry.FolioType.ofFolio(folio).name().toLowerCase();
        entry.componentId = folio.getId();
        // The raw wiki source is only exposed to users who may edit, so the editor can show it.
        // Everyone else receives only the parsed text in entry.comment.
        if (entry.canEdit)
            entry.plainTxt = comment.getComment();
        return entry;
    }

}
