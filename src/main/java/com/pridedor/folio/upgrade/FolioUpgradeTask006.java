/*
 * Rewrites existing expenditure data in place. For each folio, through a FolioCommand handed to
 * the folio DAO, it marks planned draft expenses and planned positions as actual and changes
 * FINANCIAL comments to COST. It then walks every portfolio, recolouring pure white ones and
 * converting their FINANCIAL comments the same way. Each change is written back through the
 * matching DAO one record at a time.
 */
package com.pridedor.folio.upgrade;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioDao;
import com.pridedor.folio.model.comment.Comment;
import com.pridedor.folio.model.comment.CommentDao;
import com.pridedor.folio.model.comment.CommentType;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.ExpenseDao;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.expense.PositionDao;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.portfolio.PortfolioDao;
import com.pridedor.folio.util.FolioCommand;
import com.pridedor.folio.web.rest.folio.overview.LinkContextEntry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>Clean up some expenditure data</p>
 * <ol>
 *     <li>Mark planned draft expenses and planned positions as actual</li>
 *     <li>Turn financial comments into cost comments</li>
 *     <li>Change white portfolios to dark grey</li>
 * </ol>
 */
@Service
public class FolioUpgradeTask006 extends AbstractFolioUpgradeTask
{
    @Autowired
    private FolioDao folioDao;

    @Autowired
    private ExpenseDao expenseDao;

    @Autowired
    private PositionDao positionDao;

    @Autowired
    private PortfolioDao portfolioDao;

    @Autowired
    private CommentDao commentDao;

    @Override
    protected void performUpgrade() throws Exception {
        // apply to all folios
        folioDao.doWithAllFolios(
            new FolioCommand() {
                @Override
                public void executeOn(Folio folio) {
                    // expenses
                    for(Expense e : expenseDao.getDraftExpenses(folio, ExpenditureCollectionType.PLANNED)) {
                        e.setActual(true);
                        expenseDao.update(null, folio, e);
                    }
                    // positions
                    for(Position p : positionDao.getPositions(folio, ExpenditureCollectionType.PLANNED)) {
                        p.setActual(true);
                        positionDao.update(null, folio, p);
                    }
                    // comments
                    for (Comment c : commentDao.getComments(folio.getId(), LinkContextEntry.FolioType.FOLIO))
                    {
                        // Only FINANCIAL comments change; comments of any other type are left as
                        // they are.
                        if (c.getType().equals(CommentType.FINANCIAL)) {
                            c.setType(CommentType.COST);
                            commentDao.update(c);
                        }
                    }
                }
            }
        );
        // change white portfolios to a dark grey
        for(Portfolio p : portfolioDao.getAllPortfolios()) {
            // The match is an exact string comparison, so a lower-case "#ffffff" or a short "#FFF"
            // is not recoloured.
            if (p.getColor().equals("#FFFFFF")) {
                p.setColor("#666666");
                portfolioDao.update(null, p);
            }

            // Comments are fetched by id together with a FolioType, so portfolio comments are
            // looked up with PORTFOLIO. This runs for every portfolio, whether or not its colour
            // changed.
            for (Comment c : commentDao.getComments(p.getId(), LinkContextEntry.FolioType.PORTFOLIO))
            {
                if (c.getType().equals(CommentType.FINANCIAL)) {
                    c.setType(CommentType.COST);
                    commentDao.update(c);
                }
            }
        }
    }
}
