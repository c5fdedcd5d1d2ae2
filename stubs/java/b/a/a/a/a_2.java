// Stand-in for the billing library: the acknowledge params (a developer payload, b purchase token).
package b.a.a.a;

public class a_2 {
    public String a;
    public String b;

    public a_2(String developerPayload) {
        this.a = developerPayload;
    }
}
