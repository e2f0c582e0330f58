// Stands in for FirebaseUI's sign-in result: the response (a, null when cancelled) and the result code (b).
package j1;

public class b_2 {
    public final i1.j_2 a;
    public final int b;

    public b_2(i1.j_2 response, int resultCode) {
        a = response;
        b = resultCode;
    }
}
