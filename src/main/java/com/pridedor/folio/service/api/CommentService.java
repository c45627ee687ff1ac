/*
 * Declares comment operations on an IFolio. These cover a renderWiki call on a CommentEntry,
 * reading the last comment up to a date or the comments between two dates, and listing and
 * counting by type. Adding, updating and deleting are the only methods marked @Transactional.
 * Reads return CommentEntry or CommentEntries in a ServiceOutcome.
 */
package com.pridedor.folio.service.api;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.comment.CommentType;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.comment.CommentEntries;
import com.pridedor.folio.web.rest.folio.comment.CommentEntry;

import org.joda.time.LocalDate;

/**
 * Restricted to baseline, forecasts and actuals.
 *
 */
public interface CommentService {

	public ServiceOutcome<CommentEntry> renderWiki(FolioUser user, IFolio folio, CommentEntry commentEntry);

	public ServiceOutcome<CommentEntry> getLastComment(FolioUser currentUser, IFolio folio,
			CommentType commentType, LocalDate until);

	/**
	 * getAllComments and countComments take the type as a String, while the date-bounded reads
	 * take a CommentType; counting also returns CommentEntries.
	 */
	public ServiceOutcome<CommentEntries> getAllComments(FolioUser currentUser, IFolio folio, String commentType);

	public ServiceOutcome<CommentEntries> getCommentsBetween(FolioUser currentUser, IFolio folio, CommentType commentType, LocalDate from, LocalDate until);

	public ServiceOutcome<CommentEntries> countComments(FolioUser currentUser, IFolio folio, String commentType);

	@Transactional
	public ServiceOutcome<CommentEntry> addComment(FolioUser user, IFolio folio, CommentEntry newComment);

	@Transactional
	public ServiceOutcome<CommentEntry> updateComment(FolioUser user, IFolio folio, CommentEntry modifiedComment);

	@Transactional
	public ServiceOutcome<CommentEntry> deleteComment(FolioUser user, IFolio folio, Long id);

}
