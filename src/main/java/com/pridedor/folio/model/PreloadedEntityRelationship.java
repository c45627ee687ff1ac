/*
 * Relationship built with its child already supplied; get() returns that child without calling any
 * initializer unless the supplied child is null.
 */
package com.pridedor.folio.model;

public class PreloadedEntityRelationship<P, C> extends OneToOneRelationship<P, C> {

	public PreloadedEntityRelationship(P owner, C relatedEntities) {
		super(owner);
		this.child = relatedEntities;
	}

	public static <P, C> PreloadedEntityRelationship<P, C> preloadedEntity(P owner, C relatedEntity) {
		return new PreloadedEntityRelationship<P, C>(owner, relatedEntity);
	}

}
