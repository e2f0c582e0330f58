// Stands in for Cloud Firestore's DocumentSnapshot.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> fields;

    public DocumentSnapshot(Map<String, Object> fields) {
        this.fields = fields;
    }

    /** Whether the document exists. */
    public boolean exists() {
        return fields != null;
    }

    /** The field's value, or null. */
    public Object get(String field) {
        return fields == null ? null : fields.get(field);
    }

    /** The field as a Double, or null when missing or not a number. */
    public Double getDouble(String field) {
        Object value = get(field);
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }

    /** The field as the given type, or null when missing or of another type. */
    public <T> T get(String field, Class<T> type) {
        Object value = get(field);
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
