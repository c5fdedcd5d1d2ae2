/*
 * Bean for one status entry with single-letter fields; it can be built empty and filled through
 * setters, or built from i and v.
 */
package in.quanoren.apollo.utilities.firestore;

public class StatusData {

    public Integer b;

    public String i;

    public Boolean s;

    public String v;

    /**
     * Declared explicitly because the two-argument constructor below would otherwise remove Java's
     * implicit no-argument constructor.
     */
    public StatusData() {
        // empty constructor
    }

    public Integer getB() {
        return b;
    }

    public String getI() {
        return i;
    }

    public Boolean getS() {
        return s;
    }

    public String getV() {
        return v;
    }

    public void setB(Integer b) {
        this.b = b;
    }

    public void setI(String i) {
        this.i = i;
    }

    public void setS(Boolean s) {
        this.s = s;
    }

    public void setV(String v) {
        this.v = v;
    }

    public StatusData(String i, String v) {
        this.i = i;
        this.v = v;
    }
}
