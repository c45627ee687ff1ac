/*
 * Guava predicate that accepts a map entry when its key equals one of the keys given at
 * construction.
 */
package com.pridedor.folio.util.predicate;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Map;

public class MapContainsKeys implements Predicate<Map.Entry<String, Object>> {

  private String[] keys;
  
  public MapContainsKeys(String ... keys) {
    this.keys = keys;
  }
  
  public boolean apply(Map.Entry<String, Object> mapEntry) {
    // The key array is copied into a new list on every call, and the lookup uses equals.
    return Iterables.contains(Lists.newArrayList(keys), mapEntry.getKey());
  }
  
  public static MapContainsKeys mapContainsKeys(String ... keys) {
    return new MapContainsKeys(keys);
  }
}
