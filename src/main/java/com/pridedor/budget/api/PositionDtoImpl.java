/*
 * Carries a position's id, name, category, type, description and member out through the
 * PositionDto getters, with value equality over all six fields. PositionEvent compares and hashes
 * by its position, so events built around this class rest on the equals and hashCode here.
 */
package com.pridedor.budget.api;

import com.pridedor.folio.model.expense.ExpenseCategory;

import java.util.Objects;

/**
 * Immutable position snapshot for the budget events; every field is set once in the constructor.
 */
public class PositionDtoImpl implements PositionDto {

    private final Long id;
    private final String name;
    private final ExpenseCategory category;
    private final String type;
    private final String description;
    /**
     * A String as given; null is stored and compared like any other value.
     */
    private final String member;

    /**
     * Four String parameters (name, type, description, member) sit among the six; the compiler
     * does not catch two of them swapped.
     */
    public PositionDtoImpl(Long id, String name, ExpenseCategory category, String type, String description, String member) {
        this.id = id;
        this.name = name;
        this.category = category;
        this.type = type;
        this.description = description;
        this.member = member;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ExpenseCategory getCategory() {
        return category;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getMember() {
        return member;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PositionDtoImpl)) {
            return false;
        }
        PositionDtoImpl that = (PositionDtoImpl) o;
        // A change to any one field, for example a new member, makes the snapshot unequal to the
        // one taken before.
        return Objects.equals(id, that.id) &&
                Objects.equals(name, that.name) &&
                Objects.equals(category, that.category) &&
                Objects.equals(type, that.type) &&
                Objects.equals(description, that.description) &&
                Objects.equals(member, that.member);
    }

    @Override
    public int hashCode() {
        // Mirrors the fields of equals so equal DTOs share a hash.
        return Objects.hash(id, name, category, type, description, member);
    }

    @Override
    public String toString() {
        return "PositionDtoImpl{" +
                "id=" + id +
                ", name=" + name +
                ", category=" + category +
                ", type=" + type +
                ", description=" + description +
                ", member=" + member +
                '}';
    }
}
