/*
 * Holds a parent and a lazily loaded child. get() asks the initializer for the child using the
 * parent and caches any non-null result. Subclasses may set child directly to skip loading.
 */
package com.pridedor.folio.model;

public class OneToOneRelationship<P, C> {

	protected C child = null;
	protected P parent;
	/**
	 * The default produces null, so a relationship built without an initializer returns null from
	 * get().
	 */
	private RelationshipInitializer<P, C> initializer = new RelationshipInitializer<P, C>() {
		@Override
		public C initialize(P parent) {
			return null;
		}
	};

	public OneToOneRelationship(P parent) {
		this.parent = parent;
	}

	public OneToOneRelationship(P parent, RelationshipInitializer<P, C> initializer) {
		this.parent = parent;
		this.initializer = initializer;
	}

	public static <P, C> OneToOneRelationship<P, C> anUninitializedOneToOneRelationship(P parent) {
		return new OneToOneRelationship<P, C>(parent);
	}

	public static <P, C> OneToOneRelationship<P, C> aOneToOneRelationship(P parent, RelationshipInitializer<P, C> initializer) {
		return new OneToOneRelationship<P, C>(parent, initializer);
	}

	/**
	 * Only a non-null result is cached. An initializer that returns null is called again on every
	 * get(); a null initializer passed to the constructor is skipped.
	 */
	public C get() {
		if (child == null && initializer != null) {
			child = initializer.initialize(parent);
		}
		return child;
	}

	public interface RelationshipInitializer<P, C> {
		C initialize(P parent);
	}
}
