/*
 * Unchecked exception for a missing entity. getMessage builds its text on each call from the
 * stored class and id, and uses a fixed text when the class is null.
 */
package com.pridedor.folio.model.exceptions;

import com.pridedor.folio.model.Entity;

public class EntityNotFoundException extends RuntimeException {

    private Class entity;
    private Long id;

    public EntityNotFoundException(Class<? extends Entity> entity, Long id) {
    	this.entity = entity;
    	this.id = id;
    }
    
    @Override
    public String getMessage() {
    	if (entity == null) {
    		return "No entity found for type null.";
    	}
    	
    	// For example, ExchangeRateAO with id 7 gives "No entity of type ...ExchangeRateAO found
    	// with id 7".
    	return "No entity of type " + entity.getName() + " found with id " + id;
    }
}
