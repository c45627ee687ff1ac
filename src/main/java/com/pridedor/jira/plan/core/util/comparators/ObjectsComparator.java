package com.pridedor.jira.plan.core.util.comparators;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public class ObjectsComparator {
  private ObjectsComparator() {
    // Throws even when reached through reflection, so no instance ever exists.
    throw new IllegalStateException("Utility class");
  }

  /**
   * True when both objects are null, or both are set and every given property is equal on them.
   */
  public static <T> boolean arePropertiesEqual(T o1, T o2, List<Function<T, ?>> properties) {
    if (o1 == null || o2 == null) {
      // Equal only when both are null; a single null is unequal.
      return o1 == o2;
    }
    // Objects.equals, so two null properties are equal; an empty property list makes any two
    // non-null objects equal.
    for (Function<T, ?> property : properties) {
      if (!Objects.equals(property.apply(o1), property.apply(o2))) {
        return false;
      }
    }
    return true;
  }
}
