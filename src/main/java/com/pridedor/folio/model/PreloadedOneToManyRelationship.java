/*
 * One-to-many relationship whose list is supplied at construction.
 */
package com.pridedor.folio.model;

import java.util.List;

public class PreloadedOneToManyRelationship<P, C> extends OneToManyRelationship<P, C> {

	public PreloadedOneToManyRelationship(P owner, List<C> relatedEntities) {
		super(owner);
		this.child = relatedEntities;
	}

	public static <P, C> PreloadedOneToManyRelationship<P, C> preloadedList(P owner, List<C> relatedEntities) {
		return new PreloadedOneToManyRelationship<P, C>(owner, relatedEntities);
	}

	/**
	 * Returns the field directly, bypassing get(), so no initializer runs even when the supplied
	 * list is null.
	 */
	@Override
	public List<C> list(){
		return child;
	}
}
