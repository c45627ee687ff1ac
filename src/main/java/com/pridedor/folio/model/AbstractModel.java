package com.pridedor.folio.model;

import com.google.common.base.Predicate;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of the domain models read from an {@link Entity}: the row's id, null while not yet saved,
 * and its soft-delete date. Two models of the same class with the same id are equal.
 */
public abstract class AbstractModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until the row is saved.
     */
    protected Long id;

    protected Date deletedDate;

    public AbstractModel(Long id) {
        this.id = id;
    }

    /**
     * The columns every model's entity holds, for the selects of the DAOs.
     */
    public static String[] fields() {
        // A new array on each call, so a caller may change it freely.
        return new String[] { Entity.ID, Entity.DELETED_DATE };
    }

    public Long getId() {
        return id;
    }

    /**
     * @return true when this model is saved under the given id.
     */
    public boolean hasId(Long id) {
        // Always false for a transient model, even when given null.
        return this.id != null && this.id.equals(id);
    }

    public Date getDeletedDate() {
        return deletedDate;
    }

    public void setDeletedDate(Date deletedDate) {
        this.deletedDate = deletedDate;
    }

    public boolean isDeleted() {
        return deletedDate != null;
    }

    /**
     * @return true while the model has not been saved, so has no id yet.
     */
    public boolean isTransient() {
        return id == null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A transient model equals only itself, and models of different classes never match, even
        // when they share an id.
        if (o == null || getClass() != o.getClass() || id == null) {
            return false;
        }
        return id.equals(((AbstractModel) o).id);
    }

    @Override
    public int hashCode() {
        // A transient model hashes by identity and changes hash once its id is set, so a hash set
        // holding it before saving will not find it afterwards.
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }

    public static final class Predicates {

        private Predicates() {
        }

        public static Predicate<AbstractModel> hasId(final Long id) {
            return new Predicate<AbstractModel>() {
                @Override
                public boolean apply(AbstractModel model) {
                    // A null model never matches.
                    return model != null && model.hasId(id);
                }
            };
        }

        /**
         * Guava's negation, reachable from the models, where this class hides Guava's Predicates.
         */
        public static <T> Predicate<T> not(Predicate<T> predicate) {
            return com.google.common.base.Predicates.not(predicate);
        }
    }
}
