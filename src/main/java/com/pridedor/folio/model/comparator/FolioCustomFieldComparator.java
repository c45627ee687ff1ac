/*
 * Ranks folios by their value for one custom field. A folio with a value comes before one without.
 * When neither has a value, the supplied fallback comparator decides, and the field's isDescendant
 * flag reverses the order of values.
 */
package com.pridedor.folio.model.comparator;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.foliocustomfield.FolioCustomField;
import com.pridedor.folio.util.CollectionUtils;

import java.util.Comparator;

public class FolioCustomFieldComparator implements Comparator<IFolio> {

    private FolioCustomField rankingField;
    private Comparator<IFolio> comparator;

    public FolioCustomFieldComparator(FolioCustomField rankingField, Comparator<IFolio> comparator) {
        this.rankingField = rankingField;
        this.comparator = comparator;
    }

    @Override
    public int compare(IFolio folio1, IFolio folio2) {
        if (folio1 == null) {
            return folio2 == null ? 0 : -1;
        }

        if (folio2 == null) {
            return 1;
        }

        String folio1CustomFieldValue = null;
        String folio2CustomFieldValue = null;
        // Values are read only when both are Folio instances; otherwise both stay null and the
        // fallback comparator decides.
        if(folio1 instanceof Folio && folio2 instanceof Folio){
            folio1CustomFieldValue = ((Folio) folio1).getFolioCustomFieldValuesFor(rankingField.getId());
            folio2CustomFieldValue = ((Folio) folio2).getFolioCustomFieldValuesFor(rankingField.getId());
        }
        
        if(folio1CustomFieldValue == null) {
            // For example, if folio1 has no value and folio2 has one, the result is 1, so valued
            // folios sort ahead of unvalued ones.
            return folio2CustomFieldValue == null ? comparator.compare(folio1, folio2) : 1;
        }

        if(folio2CustomFieldValue == null) {
            return -1;
        }

        // Swapping the arguments inverts the sign of the comparison, giving descending order for
        // descendant ranking fields.
        if(rankingField.isDescendant()){
            return CollectionUtils.compareAlphanumeric(folio2CustomFieldValue, folio1CustomFieldValue);
        }else{
            return CollectionUtils.compareAlphanumeric(folio1CustomFieldValue, folio2CustomFieldValue);
        }
    }
}
