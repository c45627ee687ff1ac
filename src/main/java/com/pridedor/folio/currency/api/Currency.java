/*
 * Models a currency as an audited, replicable record and supplies a built-in set of predefined
 * currencies. The code is final and fixed at construction, while name and symbol change through
 * setters or the nested Builder, which wraps one instance and mutates it until build hands it
 * back. getDescription joins code, name and symbol into one display string. copy produces an
 * independent instance with the same values. systemCurrencies chains Builder calls to assemble a
 * fresh read-only list each time it is invoked.
 */
package com.pridedor.folio.currency.api;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.Label;
import com.pridedor.folio.model.audit.Audited;
import com.pridedor.folio.model.audit.ReplicableModel;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@Label(value = "kt.folio.currency")
public class Currency extends ReplicableModel<Currency> {

    /**
     * Final and without a setter, so a currency's code cannot change after construction; a
     * different code needs a new instance.
     */
    @Audited
    @Label(value = "kt.folio.code")
    private final String code;

    /**
     * May stay null, as for several system currencies, in which case getDescription leaves out the
     * parenthesised symbol.
     */
    @Audited
    @Label(value = "kt.folio.symbol")
    private String symbol;

    /**
     * May stay null or blank, in which case getDescription shows no name part.
     */
    @Audited
    @Label(value = "kt.folio.name.label")
    private String name;

    /**
     * The id goes to the superclass; Currency(String) passes null here, which is how the Builder
     * and systemCurrencies create instances without an id.
     */
    public Currency(Long id, String code) {
        super(id);
        this.code = code;
    }

    public Currency(String code) {
        this(null, code);
    }

    public String getCode() {
        return code;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Drops the name or symbol when it is null or whitespace-only. For example code USD, name
     * United States Dollar and symbol $ give "USD United States Dollar ($)", while code BHD with
     * name Bahrain Dinar and no symbol gives "BHD Bahrain Dinar".
     */
    public String getDescription() {
        // The separating space is added only together with a present name, so a currency with
        // neither name nor symbol yields just its code with no trailing blank.
        String name = StringUtils.isBlank(this.name) ? "" : " " + this.name;
        String symbol = StringUtils.isBlank(this.symbol) ? "" : " (" + this.symbol + ")";
        // A null code would appear as the text null, since string concatenation converts null that
        // way.
        return code + name + symbol;
    }

    /**
     * Creates a separate instance carrying the same id, code, name and symbol, so later setter
     * calls on either object leave the other unchanged.
     */
    @Override
    public Currency copy() {
        Currency currency = new Currency(id, code);
        currency.setName(name);
        currency.setSymbol(symbol);
        return currency;
    }

    /**
     * Fluent-style builder for {@link Currency}, to make it easier to instantiate and configure currency objects
     */
    public static class Builder {
        /**
         * The single instance being configured; each with-method mutates it in place and build
         * returns this same object, so calling build twice yields one shared instance and later
         * with-calls still change it.
         */
        private Currency currency;

        /**
         * Private so builders come only from createCurrency; the wrapped currency starts with a
         * null id and null name and symbol.
         */
        private Builder(String code) {
            currency = new Currency(code);
        }

        public static Builder createCurrency(String code) {
            return new Builder(code);
        }

        /**
         * Returns the builder itself so calls can be chained, as systemCurrencies does.
         */
        public Builder withSymbol(String symbol) {
            currency.setSymbol(symbol);
            return this;
        }

        public Builder withName(String name) {
            currency.setName(name);
            return this;
        }

        public Currency build() {
            return currency;
        }
    }

    /**
     * Each call builds new Currency objects, all with null ids, listed in alphabetical order of
     * code. Every entry has a three-letter code and a symbol of at most four characters, so each
     * stays within the length limits CurrencyValidatorImpl checks. Entries built without
     * withSymbol keep a null symbol, so their description shows only code and name.
     */
    public static List<Currency> systemCurrencies() {
        // Lists.newArrayList copies the built currencies into a list that unmodifiableList wraps,
        // so add, remove and set on the result throw, while the Currency objects inside stay
        // mutable through their setters.
        return Collections.unmodifiableList(Lists.newArrayList(
                Builder.createCurrency("AED").withName("United Arab Emirates Dirham").build(),
                Builder.createCurrency("ALL").withName("Albania Lek").withSymbol("Lek").build(),
                Builder.createCurrency("ARS").withName("Argentina Peso").withSymbol("$").build(),
                Builder.createCurrency("AUD").withName("Australia Dollar").withSymbol("$").build(),
                Builder.createCurrency("BAM").withName("Bosnia and Herzegovina Convertible Marka").withSymbol("KM").build(),
                Builder.createCurrency("BGN").withName("Bulgaria Lev").withSymbol("лв").build(),
                Builder.createCurrency("BHD").withName("Bahrain Dinar").build(),
                Builder.createCurrency("BOB").withName("Bolivia Boliviano").withSymbol("$b").build(),
                Builder.createCurrency("BRL").withName("Brazil Real").withSymbol("R$").build(),
                Builder.createCurrency("BYR").withName("Belarus Ruble").withSymbol("p.").build(),
                Builder.createCurrency("CAD").withName("Canada Dollar").withSymbol("$").build(),
                Builder.createCurrency("CHF").withName("Switzerland Franc").withSymbol("CHF").build(),
                Builder.createCurrency("CLP").withName("Chile Peso").withSymbol("$").build(),
                Builder.createCurrency("CNY").withName("China Yuan Renminbi").withSymbol("¥").build(),
                Builder.createCurrency("COP").withName("Colombia Peso").withSymbol("$").build(),
                Builder.createCurrency("CRC").withName("Costa Rica Colon").withSymbol("₡").build(),
                Builder.createCurrency("CSD").withName("Serbian Dinar").build(),
                Builder.createCurrency("CZK").withName("Czech Republic Koruna").withSymbol("Kč").build(),
                Builder.createCurrency("DKK").withName("Denmark Krone").withSymbol("kr").build(),
                Builder.createCurrency("DOP").withName("Dominican Republic Peso").withSymbol("RD$").build(),
                Builder.createCurrency("DZD").withName("Algeria Dinar").build(),
                Builder.createCurrency("EGP").withName("Egypt Pound").withSymbol("£").build(),
                Builder.createCurrency("EUR").withName("Euro Member Countries").withSymbol("€").build(),
                Builder.createCurrency("GBP").withName("United Kingdom Pound").withSymbol("£").build(),
                Builder.createCurrency("GTQ").withName("Guatemala Quetzal").withSymbol("Q").build(),
                Builder.createCurrency("HKD").withName("Hong Kong Dollar").withSymbol("$").build(),
                Builder.createCurrency("HNL").withName("Honduras Lempira").withSymbol("L").build(),
                Builder.createCurrency("HRK").withName("Croatia Kuna").withSymbol("kn").build(),
                Builder.createCurrency("HUF").withName("Hungary Forint").withSymbol("Ft").build(),
                Builder.createCurrency("IDR").withName("Indonesia Rupiah").withSymbol("Rp").build(),
                Builder.createCurrency("ILS").withName("Israel Shekel").withSymbol("₪").build(),
                Builder.createCurrency("INR").withName("India Rupee").build(),
                Builder.createCurrency("IQD").withName("Iraq Dinar").build(),
                Builder.createCurrency("ISK").withName("Iceland Krona").withSymbol("kr").build(),
                Builder.createCurrency("JOD").withName("Jordan Dinar").build(),
                Builder.createCurrency("JPY").withName("Japan Yen").withSymbol("¥").build(),
                Builder.createCurrency("KRW").withName("Korea (South) Won").withSymbol("₩").build(),
                Builder.createCurrency("KWD").withName("Kuwait Dinar").withSymbol("₩").build(),
                Builder.createCurrency("LBP").withName("Lebanon Pound").withSymbol("£").build(),
                Builder.createCurrency("LTL").withName("Lithuania Litas").withSymbol("Lt").build(),
                Builder.createCurrency("LVL").withName("Latvia Lat").withSymbol("Ls").build(),
                Builder.createCurrency("LYD").withName("Libya Dinar").build(),
                Builder.createCurrency("MAD").withName("Morocco Dirham").build(),
                Builder.createCurrency("MKD").withName("Macedonia Denar").withSymbol("ден").build(),
                Builder.createCurrency("MNT").withName("Mongolia Tughrik").withSymbol("₮").build(),
                Builder.createCurrency("MXN").withName("Mexico Peso").withSymbol("$").build(),
                Builder.createCurrency("MYR").withName("Malaysia Ringgit").withSymbol("RM").build(),
                Builder.createCurrency("NIO").withName("Nicaragua Cordoba").withSymbol("C$").build(),
                Builder.createCurrency("NOK").withName("Norway Krone").withSymbol("kr").build(),
                Builder.createCurrency("NZD").withName("New Zealand Dollar").withSymbol("$").build(),
                Builder.createCurrency("OMR").withName("Oman Rial").withSymbol("﷼").build(),
                Builder.createCurrency("PAB").withName("Panama Balboa").withSymbol("B/.").build(),
                Builder.createCurrency("PEN").withName("Peru Nuevo Sol").withSymbol("S/.").build(),
                Builder.createCurrency("PHP").withName("Philippines Peso").withSymbol("₱").build(),
                Builder.createCurrency("PLN").withName("Poland Zloty").withSymbol("zł").build(),
                Builder.createCurrency("PYG").withName("Paraguay Guarani").withSymbol("Gs").build(),
                Builder.createCurrency("QAR").withName("Qatar Riyal").withSymbol("﷼").build(),
                Builder.createCurrency("RON").withName("Romania New Leu").withSymbol("lei").build(),
                Builder.createCurrency("RSD").withName("Serbia Dinar").withSymbol("Дин.").build(),
                Builder.createCurrency("RUB").withName("Russia Ruble").withSymbol("руб").build(),
                Builder.createCurrency("SAR").withName("Saudi Arabia Riyal").withSymbol("﷼").build(),
                Builder.createCurrency("SDG").withName("Sudan Pound").build(),
                Builder.createCurrency("SEK").withName("Sweden Krona").withSymbol("kr").build(),
                Builder.createCurrency("SGD").withName("Singapore Dollar").withSymbol("$").build(),
                Builder.createCurrency("SVC").withName("El Salvador Colon").withSymbol("$").build(),
                Builder.createCurrency("SYP").withName("Syria Pound").withSymbol("£").build(),
                Builder.createCurrency("THB").withName("Thailand Baht").withSymbol("฿").build(),
                Builder.createCurrency("TND").withName("Tunisia Dinar").build(),
                Builder.createCurrency("TRY").withName("Turkey Lira").withSymbol("₤").build(),
                Builder.createCurrency("TWD").withName("Taiwan New Dollar").withSymbol("NT$").build(),
                Builder.createCurrency("UAH").withName("Ukraine Hryvna").withSymbol("₴").build(),
                Builder.createCurrency("USD").withName("United States Dollar").withSymbol("$").build(),
                Builder.createCurrency("UYU").withName("Uruguay Peso").withSymbol("$U").build(),
                Builder.createCurrency("VEF").withName("Venezuela Bolivar").withSymbol("Bs").build(),
                Builder.createCurrency("VND").withName("Viet Nam Dong").withSymbol("₫").build(),
                Builder.createCurrency("YER").withName("Yemen Rial").withSymbol("﷼").build(),
                Builder.createCurrency("ZAR").withName("South Africa Rand").withSymbol("R").build()
        ));
    }
}
