/*
 * Rate import row that adds a role name column to the shared rate fields, tied to the line index
 * passed to the parent constructor.
 */
package com.pridedor.folio.service.importexport;

public class RoleRatesImportRow extends AbstractRatesImportRow
{
    private String rolename;

    public RoleRatesImportRow(int lineIndex)
    {
        super(lineIndex);
    }

    public String getRolename()
    {
        return rolename;
    }

    public void setRolename(String rolename)
    {
        this.rolename = rolename;
    }
}
