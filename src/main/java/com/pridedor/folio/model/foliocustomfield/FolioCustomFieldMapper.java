/*
 * Converts between FolioCustomFieldAO rows and FolioCustomField models in both directions. toModel
 * copies every column plus the deletion date but never sets the folio; update writes the editable
 * columns onto the row without saving it, so callers such as FolioCustomFieldDao.update call save
 * afterwards.
 */
package com.pridedor.folio.model.foliocustomfield;

import com.pridedor.folio.model.mappers.AbstractAOMapper;

import org.springframework.stereotype.Service;

@Service
public class FolioCustomFieldMapper extends AbstractAOMapper<FolioCustomFieldAO, FolioCustomField>
{

	@Override
	public FolioCustomField toModel(FolioCustomFieldAO folioCustomFieldAO){
		final FolioCustomField customField = new FolioCustomField(folioCustomFieldAO.getId());
		customField.setName(folioCustomFieldAO.getName());
		customField.setRanking(folioCustomFieldAO.isRanking());
		customField.setDisplay(folioCustomFieldAO.isDisplay());
		customField.setRequired(folioCustomFieldAO.isRequired());
		customField.setDescendant(folioCustomFieldAO.isDescendant());
		customField.setStyle(folioCustomFieldAO.getStyle());
		customField.setOptions(folioCustomFieldAO.getOptions());
		customField.setDeletedDate(folioCustomFieldAO.getDeletedDate());
		
		return customField;
	}

	@Override
	public void update(FolioCustomField source, FolioCustomFieldAO target)
	{
		target.setName(source.getName());
		target.setRanking(source.isRanking());
		target.setDisplay(source.isDisplay());
		target.setDescendant(source.isDescendant());
		target.setStyle(source.getStyle());
		target.setRequired(source.isRequired());
		target.setOptions(source.getOptions());
	}
}
