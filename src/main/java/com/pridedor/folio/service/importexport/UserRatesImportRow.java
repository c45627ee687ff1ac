/*
 * Rate import row holding an optional username column alongside the shared rate fields, created
 * for one CSV line index.
 */
package com.pridedor.folio.service.importexport;

public class UserRatesImportRow extends AbstractRatesImportRow {

    private String username;

    public UserRatesImportRow(int lineIndex) {
        super(lineIndex);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
