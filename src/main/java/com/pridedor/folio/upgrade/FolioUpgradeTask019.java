/*
 * Renames comment types in every folio: BVA comments become COST, BVA_REVENUE become REVENUE and
 * HEALTH become SUMMARY. doWithAllFolios hands each folio to the command. For each pair, the
 * command loads that folio's comments of the old type and saves each with the new type.
 */
package com.pridedor.folio.upgrade;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioDao;
import com.pridedor.folio.model.comment.Comment;
import com.pridedor.folio.model.comment.CommentDao;
import com.pridedor.folio.model.comment.CommentType;
import com.pridedor.folio.util.FolioCommand;
import com.pridedor.folio.web.rest.folio.overview.LinkContextEntry;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioUpgradeTask019  extends AbstractFolioUpgradeTask {

	@Autowired
	private FolioDao folioDao;

	@Autowired
    private CommentDao commentDao;

	@Override
	protected void performUpgrade() throws Exception {

		folioDao.doWithAllFolios(new FolioCommand() {

			@Override
			public void executeOn(Folio folio) {
				moveCommentsTypeTo(folio, CommentType.BVA, CommentType.COST);
				moveCommentsTypeTo(folio, CommentType.BVA_REVENUE, CommentType.REVENUE);
				moveCommentsTypeTo(folio, CommentType.HEALTH, CommentType.SUMMARY);
			}
		});

	}

    private void moveCommentsTypeTo(Folio folio, CommentType from, CommentType to) {

        // The folio id together with the link-context type derived from the folio selects the
        // comments, and filtering on the old type means a rerun finds nothing left to move.
        List<Comment> comments = commentDao.getComments(folio.getId(), LinkContextEntry.FolioType.ofFolio(folio), from);
        for (Comment comment: comments) {
        	comment.setType(to);
        	commentDao.update(comment);
        }
    }
}
