/*
 * Active Objects mapping of the CURRENCY table: a required, unique code of at most three
 * characters, plus a name and a symbol.
 */
package com.pridedor.folio.currency.ao;

import com.pridedor.folio.model.Entity;

import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;
import net.java.ao.schema.Unique;

import org.apache.commons.lang3.StringUtils;

@Table("CURRENCY")
public interface CurrencyEntity extends Entity {

    @NotNull
    @Unique
    @StringLength(3)
    String getCode();

    void setCode(String code);

    String getName();

    void setName(String name);

    String getSymbol();

    void setSymbol(String symbol);

    enum CurrencyFields {
        ID,
        CODE,
        NAME,
        SYMBOL;

        public static String all() {
            // Joins the four constant names with commas, giving ID,CODE,NAME,SYMBOL for use as a
            // select list.
            return StringUtils.join(CurrencyFields.values(), ",");
        }
    }
}
