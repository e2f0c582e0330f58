// Stands in for Cloud Functions' call result (field a).
package w6;

public class l_2 {
    public final Object a;

    public l_2(Object data) {
        a = data;
    }
}
