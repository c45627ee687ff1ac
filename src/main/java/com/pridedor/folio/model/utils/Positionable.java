/*
 * Contract for entities with a required integer position, read and written through getPos and
 * setPos.
 */
package com.pridedor.folio.model.utils;

import net.java.ao.schema.NotNull;

public interface Positionable {

    @NotNull
    int getPos();

    void setPos(int pos);

}
