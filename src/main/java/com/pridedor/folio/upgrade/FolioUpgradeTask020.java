/*
 * Applies the same three comment type moves to portfolios: BVA to COST, BVA_REVENUE to REVENUE and
 * HEALTH to SUMMARY. It loops over every portfolio, and for each pair it loads the portfolio's
 * comments of the old type and saves each with the new one.
 */
package com.pridedor.folio.upgrade;

import com.pridedor.folio.model.comment.Comment;
import com.pridedor.folio.model.comment.CommentDao;
import com.pridedor.folio.model.comment.CommentType;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.portfolio.PortfolioDao;
import com.pridedor.folio.web.rest.folio.overview.LinkContextEntry;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioUpgradeTask020  extends AbstractFolioUpgradeTask {

	@Autowired
	private PortfolioDao portfolioDao;

	@Autowired
    private CommentDao commentDao;

	@Override
	protected void performUpgrade() throws Exception {

		for (Portfolio portfolio: portfolioDao.getAllPortfolios()) {
			moveCommentsTypeTo(portfolio, CommentType.BVA, CommentType.COST);
			moveCommentsTypeTo(portfolio, CommentType.BVA_REVENUE, CommentType.REVENUE);
			moveCommentsTypeTo(portfolio, CommentType.HEALTH, CommentType.SUMMARY);
		}

	}

    private void moveCommentsTypeTo(Portfolio portfolio, CommentType from, CommentType to) {

        // The portfolio id and the link-context type derived from the portfolio select the
        // comments; only old-type comments are fetched, so a rerun has nothing to update.
        List<Comment> comments = commentDao.getComments(portfolio.getId(), LinkContextEntry.FolioType.ofFolio(portfolio), from);
        for (Comment comment: comments) {
        	comment.setType(to);
        	commentDao.update(comment);
        }
    }
}
