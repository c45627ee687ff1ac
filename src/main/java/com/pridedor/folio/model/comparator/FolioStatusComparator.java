package com.pridedor.folio.model.comparator;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.util.CollectionUtils;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;

import java.util.Comparator;

import org.joda.time.LocalDate;

/**
 * Comparator to rank folios by status. Folios come before portfolios, and folios are ranked as expired, executing, pending, then the rest.
 */
public class FolioStatusComparator implements Comparator<IFolio>
{
    /**
     * Status is evaluated against this fixed date, so a long-lived comparator keeps ranking by the
     * day it was built.
     */
    private LocalDate date;

    public FolioStatusComparator(LocalDate date) {
        this.date = date;
    }

    public FolioStatusComparator() {
        // Defaults to today at construction time, not at each comparison.
        this(TimeUtils.today());
    }

    /**
     * Sort by status, then folio end date, then folio name.
     */
    @Override
    public int compare(final IFolio folio1, final IFolio folio2) {

        if(folio1 instanceof Folio && folio2 instanceof Portfolio){
            return -1;
        }

        if(folio2 instanceof Folio && folio1 instanceof Portfolio){
            return 1;
        }

        // Status ranking applies only when both are folios; two portfolios, or any other mix, go
        // straight to end date.
        if(folio1 instanceof Folio && folio2 instanceof Folio) {
            String status1 = folio1.getStatusOn(date);
            String status2 = folio2.getStatusOn(date);

            // If they are different, rank them
            if(status1.equals("expired") && !status2.equals("expired")) return -1;
            // Each pair of checks is symmetric so that swapping the arguments flips the sign, as
            // Comparator requires.
            if(status2.equals("expired") && !status1.equals("expired")) return 1;

            if(status1.equals("executing") && !status2.equals("executing")) return -1;
            if(status2.equals("executing") && !status1.equals("executing")) return 1;

            // Any status other than these three falls through to end date, so unknown statuses
            // rank together after pending.
            if(status1.equals("pending") && !status2.equals("pending")) return -1;
            if(status2.equals("pending") && !status1.equals("pending")) return 1;
        }

        // Otherwise fall back to end date
        if(DateUtils.compareDates(folio1.getEndDate(), folio2.getEndDate()) != 0) {
            return DateUtils.compareDates(folio1.getEndDate(), folio2.getEndDate());
        }

        // Use name to break ties
        if(folio1.getName().equalsIgnoreCase(folio2.getName())) {
            return folio1.getId().compareTo(folio2.getId());
        }

        return CollectionUtils.COLLATOR.compare(folio1.getName(), folio2.getName());
    }
}
