// Stands in for AndroidX ActivityResultCallback, under the name the app's code uses.
package androidx.activity.result;

public interface b_2 {
    void a(Object result);
}
