/*
 * Maps one row of the WEEKDAY table; each row has an indexed folio reference, a required weekday
 * number and optional hours.
 */
package com.pridedor.folio.model;

import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Table("WEEKDAY")
@Preload
public interface WorkingDayAO extends Entity {
    @NotNull
    @Indexed
    FolioAO getFolio();

    void setFolio(FolioAO folio);

    @NotNull
    Integer getWeekDay();

    void setWeekDay(Integer weekDay);

    Double getHours();

    void setHours(Double hours);
}
