/*
 * Converts between stored custom field rows and CustomField model objects, in both directions.
 */
package com.pridedor.folio.model.customfield;

import com.pridedor.folio.model.mappers.AbstractAOMapper;
import com.pridedor.folio.util.EnumUtils;

import org.springframework.stereotype.Service;

@Service
public class CustomFieldMapper extends AbstractAOMapper<CustomFieldAO, CustomField> {

    @Override
    public CustomField toModel(CustomFieldAO customFieldAO) {
        CustomField customField = new CustomField(customFieldAO.getId());
        customField.setFolioId(customFieldAO.getFolio().getId());
        customField.setName(customFieldAO.getName());
        customField.setType(CustomFieldType.valueOf(customFieldAO.getType()));
        customField.setStyle(customFieldAO.getStyle());
        customField.setOptions(customFieldAO.getOptions());
        customField.setRequired(customFieldAO.isRequired());
        customField.setDeletedDate(customFieldAO.getDeletedDate());
        return customField;
    }

    @Override
    public void update(CustomField source, CustomFieldAO target) {
        target.setName(source.getName());
        target.setType(EnumUtils.nullSafeStringValue(source.getType()));
        target.setStyle(source.getStyle());
        target.setOptions(source.getOptions());
        target.setRequired(source.isRequired());
    }
}
