// Stands in for Cloud Functions' call options.
package w6;

public class j_2 {
}
