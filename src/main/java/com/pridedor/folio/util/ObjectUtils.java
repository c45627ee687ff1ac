/*
 * Reflection helpers that write an object's fields from strings and read them back. setFieldValue
 * converts the text to the field's declared type. When the field name is all digits, it instead
 * stores the text in the map held by the field annotated with CustomFieldValues. Field lookup
 * walks from the given class up its superclasses, stopping before Object, and returns the first
 * match as a Maybe. getFieldValue returns a value only for a fixed list of types and returns null
 * for any other type.
 */
package com.pridedor.folio.util;

import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.audit.Audited;
import com.pridedor.folio.model.audit.CustomFieldValues;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;

public class ObjectUtils {

    public static void setFieldValue(Object object, String fieldName, String fieldValueAsString) {
        // An all-digit name is taken as a custom field id. isNumeric is false for empty text and
        // for signs, so "-5" takes the reflection path. A digit string too long for a long makes
        // parseLong throw NumberFormatException.
        if (StringUtils.isNumeric(fieldName)) { // dynamic custom field
            setCustomFieldValue(object, Long.parseLong(fieldName), fieldValueAsString);
        } else {
            try {
                Maybe<Field> field = findField(object.getClass(), fieldName);
                // An unknown field name is an error here, not a no-op.
                if (!field.isDefined()) {
                    throw new IllegalArgumentException("No field " + fieldName + " defined in object " + object);
                }

                // The accessibility flag is saved so it can be restored after the write. If a
                // conversion below throws, the restore line is skipped.
                boolean fieldIsAccessible = field.get().isAccessible();
                field.get().setAccessible(true);

                Class<?> fieldType = field.get().getType();

                // Null clears a field of any type. For a primitive field, Field.set rejects null
                // with IllegalArgumentException.
                if (fieldValueAsString == null) {
                    field.get().set(object, null);
                } else if (fieldType == String.class) {
                    field.get().set(object, fieldValueAsString);
                } else if (fieldType == Boolean.class || fieldType == boolean.class) {
                    // Boolean.valueOf gives true only for "true" in any letter case; "yes" or "1"
                    // become false.
                    field.get().set(object, Boolean.valueOf(fieldValueAsString));
                } else if (fieldType == Integer.class || fieldType == int.class) {
                    // Numeric parsing throws NumberFormatException on bad text. That exception is
                    // not caught here and reaches the caller unchanged.
                    field.get().set(object, Integer.valueOf(fieldValueAsString));
                } else if (fieldType == Double.class || fieldType == double.class) {
                    field.get().set(object, Double.valueOf(fieldValueAsString));
                } else if (fieldType == Float.class || fieldType == float.class) {
                    field.get().set(object, Float.valueOf(fieldValueAsString));
                } else if (fieldType == Long.class || fieldType == long.class) {
                    field.get().set(object, Long.valueOf(fieldValueAsString));
                } else if (fieldType == Character.class || fieldType == char.class) {
                    // Empty text stores null, which fails for a primitive char field. Otherwise
                    // only the first character is kept, so "abc" stores 'a'.
                    if (fieldValueAsString.length() == 0) {
                        field.get().set(object, null);
                    } else {
                        field.get().set(object, Character.valueOf(fieldValueAsString.charAt(0)));
                    }
                } else if (fieldType == BigDecimal.class) {
                    field.get().set(object, new BigDecimal(fieldValueAsString));
                } else if (fieldType == LocalDate.class) {
                    // LocalDate.parse expects ISO text in yyyy-MM-dd form.
                    field.get().set(object, LocalDate.parse(fieldValueAsString));
                } else if (fieldType.isEnum()) {
                    // The enum's static valueOf must match a constant name exactly. A mismatch
                    // arrives as InvocationTargetException and is rethrown wrapped in a
                    // RuntimeException.
                    field.get().set(object, fieldType.getMethod("valueOf", String.class).invoke(null, fieldValueAsString));
                } else if (Set.class.isAssignableFrom(fieldType)) {
                    // Comma-separated text becomes a HashSet of trimmed strings, so "a, b ,a"
                    // gives {a, b} and "" gives {""}. The elements are strings whatever element
                    // type the field declares.
                    Set<String> setOfStrings = Sets.newHashSet();
                    final Splitter splitter = Splitter.on(",");
                    Iterable<String> split = splitter.split(fieldValueAsString);
                    for (String string : split) {
                        setOfStrings.add(StringUtils.trim(string));
                    }
                    field.get().set(object, setOfStrings);
                }

                // A field type matched by none of the branches above is left unchanged, with no
                // error.
                field.get().setAccessible(fieldIsAccessible);
            } catch (IllegalAccessException e) {
                // Checked reflection failures are rethrown unchecked, so callers need no throws
                // clause.
                throw new RuntimeException(e);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void setCustomFieldValue(Object object, final long customFieldId, String customFieldValue) {
        // Picks the first field up the class chain annotated with CustomFieldValues. If there is
        // none, the value is dropped without error.
        Maybe<Field> customFieldValues = findFirstField(object.getClass(), new Predicate<Field>() {
            @Override
            public boolean apply(Field field) {
                return ObjectUtils.hasAnnotationOfType(field, CustomFieldValues.class);
            }
        });

        if (customFieldValues.isDefined()) {
            // The put writes straight into the object's own map. A null map makes it throw
            // NullPointerException.
            Map<Long, String> customFieldValuesMap = (Map<Long, String>) getFieldValue(object, customFieldValues.get());
            customFieldValuesMap.put(customFieldId, customFieldValue);
        }
    }

    public static Object getFieldValue(Object object, Field field) {
        Object value = null;
        try {
            boolean fieldIsAccessible = field.isAccessible();
            field.setAccessible(true);

            Class<?> fieldType = field.getType();

            // Types are matched by exact class, except for enums, classes annotated with Audited,
            // and any Map or Set subtype. A field of another type, such as List or Number, reads
            // as null as if it were unset.
            if (fieldType == String.class || fieldType == Boolean.class || fieldType == boolean.class || fieldType == Integer.class || fieldType == int.class
                    || fieldType == Double.class || fieldType == double.class || fieldType == Float.class || fieldType == float.class || fieldType == Long.class
                    || fieldType == long.class || fieldType == Character.class || fieldType == char.class || fieldType == BigDecimal.class
                    || fieldType == LocalDate.class || fieldType.isEnum() || hasAnnotationOfType(fieldType, Audited.class) || Map.class.isAssignableFrom(fieldType)
                    || Set.class.isAssignableFrom(fieldType)) {
                value = field.get(object);
            }

            field.setAccessible(fieldIsAccessible);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        if (value == null) {
            return null;
        }

        return value;
    }

    public static boolean hasAnnotationOfType(Field field, Class<? extends Annotation> aClass) {
        return field.getAnnotation(aClass) != null;
    }

    public static boolean hasAnnotationOfType(Class clazz, Class<? extends Annotation> aClass) {
        return clazz.getAnnotation(aClass) != null;
    }

    public static Maybe<Field> findField(Class clazz, String name) {
        return findField(clazz, name, null);
    }

    public static Maybe<Field> findField(Class clazz, final String name, final Class type) {
        return findFirstField(clazz, new Predicate<Field>() {

            @Override
            public boolean apply(Field field) {
                // A null name or a null type acts as a wildcard, so findField(c, null, null)
                // matches the first field found.
                return (name == null || name.equals(field.getName())) && (type == null || type.equals(field.getType()));
            }
        });
    }

    public static Maybe<Field> findFirstField(Class clazz, Predicate<Field> fieldPredicate) {
        Class searchType = clazz;
        // The loop stops at Object, or at a null superclass as for an interface, so fields
        // declared on Object are never searched.
        while (!Object.class.equals(searchType) && searchType != null) {
            // Each level includes its private fields. A subclass field wins over a superclass
            // field of the same name because the subclass is checked first. Within one class,
            // getDeclaredFields has no specified order, so when several fields match, which one is
            // returned is not fixed.
            Field[] fields = searchType.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];

                if (fieldPredicate.apply(field)) {
                    return Option.some(field);
                }
            }
            searchType = searchType.getSuperclass();
        }

        return Option.none();
    }

}
