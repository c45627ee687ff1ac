/*
 * Turns a stored Comment into the CommentEntry sent to the client, given the viewing user and the
 * folio.
 */
package com.pridedor.folio.service.comment;

import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.comment.Comment;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.comment.CommentEntry;

public interface CommentFactory {

    CommentEntry buildCommentEntry(FolioUser user, IFolio folio, Comment comment);

}
