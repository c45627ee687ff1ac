/*
 * Active Objects entity for the OVERTIME table. Frequency is stored as a string constant name and
 * the numbers as non-null Doubles. Folios are reached through the OTRuleToFolioAO join table, and
 * positions through a one-to-many relation.
 */
package com.pridedor.folio.model.expense;

import com.pridedor.folio.model.Entity;
import com.pridedor.folio.model.FolioAO;

import net.java.ao.ManyToMany;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Preload
@Table("OVERTIME")
public interface OTRuleAO extends Entity {
    /**
     * Column names that queries, such as the one in OTRuleQueryBuilder, build on.
     */
    String ID = "ID";
    String NAME = "NAME";
    String FREQUENCY = "FREQUENCY";
    String REGULAR_HOURS = "REGULAR_HOURS";
    String COEFFICIENT = "COEFFICIENT";

    @NotNull
    String getName();
    void setName(String name);

    /** @see OTFrequency  */
    @NotNull
    String getFrequency();
    void setFrequency(String frequency);

    @NotNull
    Double getRegularHours();
    void setRegularHours(Double regularHours);

    @NotNull
    Double getCoefficient();
    void setCoefficient(Double coefficient);

    @ManyToMany(OTRuleToFolioAO.class)
    FolioAO[] getFolios();

    @OneToMany
    PositionAO[] getPositions();
}
