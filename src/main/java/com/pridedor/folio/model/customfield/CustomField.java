/*
 * Holds one custom field defined on a folio: its name, style, pipe-separated options, type and
 * required flag, where the user-facing attributes carry @Audited. The key constants and fields()
 * name the entries of field maps, and createFieldsMap builds such a map, which copyToFolio uses to
 * describe this field on another folio. copy() clones the attributes and keeps the id. isSimilarTo
 * matches fields by name and style, and for SELECT also by options. Predicates supplies a name
 * filter.
 */
package com.pridedor.folio.model.customfield;

import com.google.common.base.Predicate;
import com.pridedor.folio.model.AbstractModel;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.Label;
import com.pridedor.folio.model.audit.Audited;
import com.pridedor.folio.model.audit.ReplicableModel;
import com.pridedor.folio.util.CollectionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

@Label( "kt.folio.custom.field" )
public class CustomField extends ReplicableModel<CustomField> implements ICustomField
{

    private static final long serialVersionUID = -1746639947015752233L;

    /**
     * Field-map keys. ID is not added by fields() itself, and createFieldsMap puts no ID entry.
     */
    public static final String ID = "ID";
    public static final String FOLIO_ID = "FOLIO_ID";
    public static final String NAME = "NAME";
    public static final String STYLE = "STYLE";
    public static final String OPTIONS = "OPTIONS";
    public static final String TYPE = "TYPE";
    public static final String REQUIRED = "REQUIRED";

    /**
     * Id of the owning folio; copy() keeps it, while copyToFolio swaps in the target folio's id.
     */
    private Long folioId;

    @Audited
    @Label( "kt.folio.name.label" )
    private String name;

    @Audited
    @Label( "kt.folio.type" )
    private String style;

    /**
     * One string holding all options; getFieldOptions splits it, and isSimilarTo compares it
     * whole, ignoring case.
     */
    @Audited
    @Label( "kt.customfields.options" )
    private String options;

    @Audited
    @Label( "kt.folio.required" )
    private boolean required;

    private CustomFieldType type;

    /**
     * Builds a new array on each call, with the base model keys first and then this class's six
     * keys.
     */
    public static String[] fields()
    {
        return ArrayUtils.addAll(AbstractModel.fields(),
                        new String[] { FOLIO_ID, NAME, STYLE, OPTIONS, TYPE, REQUIRED });
    }

    public CustomField( Long id )
    {
        super(id);
    }

    /*
     * Simply copies this custom fields's attributes into a new custom field, the id is kept intact.
     */
    @Override
    public CustomField copy()
    {
        CustomField customField = new CustomField(getId());
        customField.setFolioId(folioId);
        customField.setName(name);
        customField.setOptions(options);
        customField.setRequired(required);
        customField.setStyle(style);
        customField.setType(type);
        return customField;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    @Override
    public CustomFieldStyle getFieldStyle()
    {
        // Enum valueOf throws NullPointerException on a null style and IllegalArgumentException on
        // text that names no constant.
        return CustomFieldStyle.valueOf(getStyle());
    }

    public String getStyle()
    {
        return style;
    }

    public void setStyle( String style )
    {
        this.style = style;
    }

    @Override
    public List<String> getFieldOptions()
    {
        // Splitting, and the handling of null options, is left to
        // CollectionUtils.pipeSeparatedStringToArray.
        return CollectionUtils.pipeSeparatedStringToArray(getOptions());
    }

    public String getOptions()
    {
        return options;
    }

    public void setOptions( String options )
    {
        this.options = options;
    }

    @Override
    public boolean isRequired()
    {
        return required;
    }

    public void setRequired( boolean required )
    {
        this.required = required;
    }

    @Override
    public CustomFieldType getType()
    {
        return type;
    }

    public void setType( CustomFieldType type )
    {
        this.type = type;
    }

    public Long getFolioId()
    {
        return folioId;
    }

    public void setFolioId( Long folioId )
    {
        this.folioId = folioId;
    }

    /*
     * Builds the field map for a copy of this custom field on the given folio.
     */
    public Map<String, Object> copyToFolio( Folio folio )
    {
        // Takes every value from this field except the folio id, which comes from the target
        // folio. No ID key is included, so the map describes a field apart from this one.
        return createFieldsMap(
                        getName(), 
                        folio.getId(), 
                        getStyle(), 
                        getOptions(), 
                        getType(), 
                        isRequired());
    }

    public boolean isSimilarTo( CustomField other )
    {
        // Compares ignoring case. A null name or style on this field throws here, while a null on
        // the other side just yields false.
        if( !name.equalsIgnoreCase(other.getName()) )
        {
            return false;
        }
        if( !style.equalsIgnoreCase(other.getStyle()) )
        {
            return false;
        }
        // Only the exact text SELECT triggers the options check. A style of "select" passes the
        // case-insensitive test above but skips this check.
        if( style.equals(CustomFieldStyle.SELECT.name()) )
        {
            if( !options.equalsIgnoreCase(other.getOptions()) )
            {
                return false;
            }
        }

        return true;
    }

    public static Map<String, Object> createFieldsMap( String name, Long folioId, String style, String options,
        CustomFieldType type, Boolean required )
    {
        // A fresh HashMap is built on each call, so callers may change it freely.
        Map<String, Object> fieldMap = new HashMap<String, Object>();
        fieldMap.put(NAME, name);
        fieldMap.put(FOLIO_ID, folioId);
        // type must be non-null, because name() is called on it.
        fieldMap.put(TYPE, type.name());
        fieldMap.put(STYLE, style);
        fieldMap.put(OPTIONS, options);
        // A null required is stored as false, so a call passing null for required puts
        // REQUIRED=false.
        fieldMap.put(REQUIRED, required != null ? required.booleanValue(): false);
        return fieldMap;
    }

    /**
     * Guava predicates for filtering collections of custom fields.
     */
    public static class Predicates
    {
        public static Predicate<CustomField> hasName( final String name )
        {
            return new Predicate<CustomField>()
            {
                @Override
                public boolean apply( CustomField customField )
                {
                    // StringUtils.equals is case-sensitive and accepts nulls, so a field with a
                    // null name matches only a null argument.
                    return StringUtils.equals(customField.getName(), name);
                }
            };
        }
    }

}
