// Stands in for Cloud Firestore's DocumentSnapshot, under the name the app's code uses.
package m6;

import java.util.Map;

public class f_2 {
    private final Map<String, Object> fields;

    public f_2(Map<String, Object> fields) {
        this.fields = fields;
    }

    /** Whether the document exists. */
    public boolean a() {
        return fields != null;
    }

    /** The field's value, or null. */
    public Object b(String field) {
        return fields == null ? null : fields.get(field);
    }

    /** The field as a Double, or null when missing or not a number. */
    public Double d(String field) {
        Object value = b(field);
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }

    /** The field as the given type, or null when missing or of another type. */
    public <T> T e(String field, Class<T> type) {
        Object value = b(field);
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
