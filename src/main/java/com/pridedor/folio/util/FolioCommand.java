/*
 * A callback applied to one folio that returns nothing and throws no checked exception.
 */
package com.pridedor.folio.util;

import com.pridedor.folio.model.Folio;

public interface FolioCommand {

    void executeOn(Folio folio);
}
