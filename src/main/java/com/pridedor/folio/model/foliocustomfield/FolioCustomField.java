/*
 * Holds one custom field definition attached to a folio: its name, style, option string and the
 * ranking, display, descending and required flags. The string constants are column names used as
 * keys in field maps, both by createFieldsMap and by FolioCustomFieldDao's queries and inserts.
 * copy produces an unsaved duplicate of the definition.
 */
package com.pridedor.folio.model.foliocustomfield;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.Label;
import com.pridedor.folio.model.audit.Audited;
import com.pridedor.folio.model.audit.ReplicableModel;
import com.pridedor.folio.model.customfield.CustomFieldStyle;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.customfield.ICustomField;
import com.pridedor.folio.util.CollectionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Label("kt.folio.custom.field")
public class FolioCustomField extends ReplicableModel<FolioCustomField> implements ICustomField
{

	private static final long serialVersionUID = 2586846840078072602L;

	public static final String ID = "ID";
	public static final String NAME = "NAME";
	public static final String STYLE = "STYLE";
	public static final String OPTIONS = "OPTIONS";
	public static final String FOLIO_ID = "FOLIO_ID";

	public static final String RANKING = "RANKING";
	public static final String DISPLAY = "DISPLAY";
	public static final String DESCENDANT = "DESCENDANT";
	public static final String REQUIRED = "REQUIRED";

	@Audited
	@Label("kt.folio.name.label")
	private String name;

	/**
	 * FolioCustomFieldMapper.toModel does not set this, so models read from the database leave it
	 * null unless the caller sets it.
	 */
	private Folio folio;

	@Audited
	@Label("kt.folio.type")
	private String style;

	@Audited
	@Label("kt.customfields.options")
	private String options;

	@Audited
	@Label("kt.folio.order.by")
	private boolean ranking;

	@Audited
	@Label("kt.folio.starred")
	private boolean display;

	/**
	 * Sort direction for the ranking field; it is exposed through isDescendant and setDescendant
	 * and stored under the DESCENDANT key.
	 */
	@Audited
	@Label("kt.folio.order.option")
	private boolean desc;

	@Audited
	@Label("kt.folio.required")
	private boolean required;

	public FolioCustomField(Long id)
	{
		super(id);
	}

	@Override
	public FolioCustomField copy()
	{
		// The copy gets a null id; the Folio reference is shared, not duplicated, and the deletion
		// date is not carried over.
		FolioCustomField folioCustomField = new FolioCustomField(null);

		folioCustomField.setName(name);
		folioCustomField.setFolio(folio);
		folioCustomField.setStyle(style);
		folioCustomField.setOptions(options);
		folioCustomField.setRanking(ranking);
		folioCustomField.setDisplay(display);
		folioCustomField.setDescendant(desc);
		folioCustomField.setRequired(required);

		return folioCustomField;
	}

	@Override
	public String getName()
	{
		return name;
	}


	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public CustomFieldType getType()
	{
		return CustomFieldType.FOLIO;
	}

	@Override
	public CustomFieldStyle getFieldStyle()
	{
		// Enum.valueOf throws NullPointerException when no style is set and
		// IllegalArgumentException when the stored string matches no CustomFieldStyle constant
		// name.
		return CustomFieldStyle.valueOf(getStyle());
	}

	public String getStyle()
	{
		return style;
	}

	public void setStyle(String style)
	{
		this.style = style;
	}

	@Override
	public List<String> getFieldOptions()
	{
		// Splitting of the stored options string is left to CollectionUtils; the raw string stays
		// available through getOptions.
		return CollectionUtils.pipeSeparatedStringToArray(getOptions());
	}

	public String getOptions()
	{
		return options;
	}

	public void setOptions(String options)
	{
		this.options = options;
	}


	public Folio getFolio()
	{
		return this.folio;
	}

	public void setFolio(Folio folio)
	{
		this.folio = folio;
	}

	public void setRanking(boolean ranking) {
		this.ranking = ranking;
	}

	public boolean isRanking()
	{
		return this.ranking;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}

	@Override
	public boolean isRequired()
	{
		return this.required;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}

	public boolean isDisplay()
	{
		return this.display;
	}

	public boolean isDescendant()
	{
		return this.desc;
	}

	public void setDescendant(boolean desc)
	{
		this.desc = desc;
	}

	/**
	 * Builds a column-keyed map for creating a field row through FolioCustomFieldDao.persist; the
	 * folio goes in as its id under FOLIO_ID rather than as an object.
	 */
	public static Map<String, Object> createFieldsMap(String name, Long folioId, String style, String options, boolean ranking, boolean display, boolean desc)
	{
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put(NAME, name);
		fields.put(FOLIO_ID, folioId);
		fields.put(RANKING, ranking);
		fields.put(DISPLAY, display);
		fields.put(DESCENDANT, desc);
		fields.put(STYLE, style);
		fields.put(OPTIONS, options);
		return fields;
	}

}
