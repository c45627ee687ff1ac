/*
 * Declares the operations for building a folio's expenditure matrix and a portfolio's status. The
 * matrix variants differ in how the reference date, period, timezone or expenditure selection is
 * supplied. The status variants add filters such as profits, visible folio ids, collection types,
 * role ids and folio names, or a flag for hiding folio names.
 */
package com.pridedor.folio.service.expense;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.ExpenditureSelection;
import com.pridedor.folio.model.expense.matrix.FolioMatrix;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.portfolio.PortfolioStatus;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;

import java.util.List;

import org.joda.time.LocalDate;

public interface FolioMatrixFactory {
	FolioMatrix getExpenditureMatrix(FolioUser user, Folio folio);
	FolioMatrix getExpenditureMatrix(FolioUser user, Folio folio, LocalDate today);
	/**
	 * Takes separate start and end reference dates plus a timezone id instead of a single today
	 * date.
	 */
	FolioMatrix getExpenditureMatrix(FolioUser user, Folio folio, LocalDate startToday, LocalDate endToday, String timezoneId);
	FolioMatrix buildMatrix(FolioUser user, Folio folio, Period period, LocalDate today, String timezoneId);
	/**
	 * Like buildMatrix, but restricted by an expenditure selection instead of a timezone id.
	 */
	FolioMatrix buildMatrixForSelection(FolioUser user, Folio folio, Period period, LocalDate today, ExpenditureSelection selection);

    PortfolioStatus getPortfolioStatus(FolioUser user, Portfolio portfolio, LocalDate today);
    PortfolioStatus getPortfolioStatus(FolioUser user, Portfolio portfolio, LocalDate today, boolean hideNameFolios);
    PortfolioStatus getPortfolioStatus(FolioUser user, Portfolio portfolio, List<String> profits, LocalDate today);
    PortfolioStatus getPortfolioStatus(FolioUser user, Portfolio portfolio, List<String> profits, LocalDate today, boolean hideNameFolios);
    PortfolioStatus getPortfolioStatus(FolioUser user, Portfolio portfolio, Period period, List<Long> visibleFolioIds, List<ExpenditureCollectionType> types, List<String> profits, List<Integer> roleIds, List<String> folioNames);
    /**
     * Takes the same parameters as the next method, getPortfolioStatus with period, today and
     * selection.
     */
    PortfolioStatus getPortfolioStatusWithoutDuplicates(FolioUser user, Portfolio portfolio, Period period, LocalDate today, ExpenditureSelection selection);
    PortfolioStatus getPortfolioStatus(FolioUser user, Portfolio portfolio, Period period, LocalDate today, ExpenditureSelection selection);
}
