package com.pridedor.folio.model.mappers;

import com.pridedor.folio.model.member.Wage;
import com.pridedor.folio.model.member.WageAO;

import java.math.BigDecimal;

import org.joda.time.LocalDate;
import org.springframework.stereotype.Service;

/**
 * This class maps the {@link WageAO} active object into its transit
 * object.
 */
@Service
public class WageMapper extends AbstractAOMapper<WageAO, Wage> {

    /** 
	 * Transforms a Wage active object into a Wage transit object
	 * @param wageAO Active Object to transform
	 * @return Wage instance
	 */
    @Override
    public Wage toModel(WageAO wageAO) {
        // Requires a non-null record with a non-null start date; only the end date may be absent.
        Wage wage = new Wage(wageAO.getId());
        wage.setStartDate(new LocalDate(wageAO.getStartDate()));
        wage.setEndDate(wageAO.getEndDate() != null ? new LocalDate(wageAO.getEndDate()) : null);
        // BigDecimal.valueOf uses the double's shortest decimal form, so a stored 0.1 becomes 0.1
        // rather than its long binary expansion.
        wage.setWeight(BigDecimal.valueOf(wageAO.getWeight()));
        wage.setWage(BigDecimal.valueOf(wageAO.getWage()));
        wage.setDeletedDate(wageAO.getDeletedDate());
        return wage;
    }

    @Override
    public void update(Wage source, WageAO target) {
        // A missing weight is stored as 100.0, so an unweighted wage counts in full.
        target.setWeight(source.getWeight() == null ? 100.0 : source.getWeight().doubleValue());
        // Wage and start date must be set on the source; both are dereferenced.
        target.setWage(source.getWage().doubleValue());
        target.setStartDate(source.getStartDate().toDate());
        // An open-ended wage keeps a null end date.
        target.setEndDate(source.getEndDate() != null ? source.getEndDate().toDate() : null);
    }
}
