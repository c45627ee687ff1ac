package com.pridedor.folio.model.member;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.util.calendaring.DateUtils;

import org.joda.time.LocalDate;

/**
 * Helper class that acts as a temporary data model pairing a folio with a position.
 */
public class Assignation {

  private Folio folio;
  private Position position;
  private LocalDate deallocationDate;

  public Assignation(Folio folio, Position position) {
    this.folio = folio;
    this.position = position;
    // The position is deallocated only when the folio closed before its planned end date. The
    // deallocation takes effect on the day after the close date; for example, closing on 14 May
    // gives 15 May.
    if (folio.isClosed() && folio.getClosedDate().isBefore(folio.getEndDate())) {
      LocalDate theDayAfterFolioCloseDate = DateUtils.theDayAfter(folio.getClosedDate());
      // The field is replaced with the position returned by deallocateOn. Effort and activity are
      // then computed from that returned position.
      this.position = position.deallocateOn(theDayAfterFolioCloseDate, folio);
      setDeallocationDate(theDayAfterFolioCloseDate);
    }
  }

  /**
   * Returns team member's folio.
   *
   * @return team member folio
   */
  public Folio getFolio() {
    return folio;
  }

  /**
   * Returns team member's position in the folio plugin.
   *
   * @return team member position
   */
  public Position getPosition() {
    return position;
  }

  /**
   * Returns team member's estimated and spent effort.
   *
   * @return resource effort
   */
  public ResourceEffort getResourceEffort(LocalDate asOf) {
    // The evaluation runs from the folio start date to asOf and leaves out the folio's non-working
    // days.
    Period evaluationPeriod = new Period(folio.getStartDate(), asOf, folio.getWorkingSchedule()
        .getNonWorkingDays());
    return position.getEffort(evaluationPeriod, folio);
  }

  /**
   * Returns the date when team member was deallocated.
   *
   * @return team member deallocation date
   */
  public LocalDate getDeallocationDate() {
    return deallocationDate;
  }

  public void setDeallocationDate(LocalDate deallocationDate) {
    this.deallocationDate = deallocationDate;
  }

  /**
   * Checks if the team member is active on given date.
   *
   * @return true if team member is active on the date, false otherwise
   */
  public boolean isActiveOn(LocalDate date) {
    return position.isActiveOn(date, folio);
  }
}
