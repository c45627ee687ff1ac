/*
 * Converts Nwd records to models and back. Each holds a single date plus a deleted date that
 * update does not write.
 */
package com.pridedor.folio.model.mappers;

import com.pridedor.folio.model.Nwd;
import com.pridedor.folio.model.NwdAO;

import org.joda.time.LocalDate;
import org.springframework.stereotype.Service;

@Service
public class NwdMapper extends AbstractAOMapper<NwdAO, Nwd> {

    @Override
    public Nwd toModel(NwdAO nwdAO) {
        Nwd nonWorkingDays = new Nwd(nwdAO.getId());
        // The date is not null-checked, and Joda would turn a null stored date into today's date.
        nonWorkingDays.setDate(new LocalDate(nwdAO.getDate()));
        nonWorkingDays.setDeletedDate(nwdAO.getDeletedDate());

        return nonWorkingDays;
    }

    @Override
    public void update(Nwd source, NwdAO target) {
        // Date must be non-null, and it is stored as the start of that day in the default time
        // zone.
        target.setDate(source.getDate().toDate());
    }
}
