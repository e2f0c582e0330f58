/*
 * A plain script object whose string form is always "[object Object]".
 */
package script;

public final class PlainObject extends ObjectValue {
    @Override
    public String toStringValue() {
        return "[object Object]";
    }
}
