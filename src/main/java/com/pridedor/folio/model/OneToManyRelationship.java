/*
 * Lazy relationship whose child is a list of C. list() delegates to get(), so the initializer runs
 * on first access and the resulting list is cached.
 */
package com.pridedor.folio.model;

import java.util.List;

public class OneToManyRelationship<P, C> extends OneToOneRelationship<P, List<C>> {

	public OneToManyRelationship(P parent) {
		super(parent);
	}

	public OneToManyRelationship(P parent, RelationshipInitializer<P, C> initializer) {
		super(parent, initializer);
	}

	public static <P, C> OneToManyRelationship<P, C> aOneToManyRelationship(P parent, RelationshipInitializer<P, C> initializer) {
		return new OneToManyRelationship<P, C>(parent, initializer);
	}

	public static <P, C> OneToManyRelationship<P, C> anUninitializedOneToManyRelationship(P parent) {
		return new OneToManyRelationship<P, C>(parent);
	}

	public List<C> list() {
		return get();
	}

	/**
	 * Narrows the inherited initializer so factories must supply one that produces a list of
	 * children.
	 */
	public interface RelationshipInitializer<P, C> extends OneToOneRelationship.RelationshipInitializer<P, List<C>>{

		List<C> initialize(P parent);
	}

}
