/*
 * Bean for one category entry with single-letter fields, plain getters and setters, and a derived
 * lowercase search string.
 */
package in.quanoren.apollo.utilities.firestore;

public class CategoryData {

    public Integer b;

    public String i;

    public String l;

    public Boolean t;

    public String v;

    public Integer getB() {
        return b;
    }

    public String getI() {
        return i;
    }

    public String getL() {
        return l;
    }

    public String getSearchText() {
        // Appends l to v when l is set, then lowercases the result: v "Love" and l "Quotes" give
        // "lovequotes", and with l null the result is "love".
        return (l == null ? getV() : (getV() + l)).toLowerCase();
    }

    public Boolean getT() {
        return t;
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

    public void setL(String l) {
        this.l = l;
    }

    public void setT(Boolean t) {
        this.t = t;
    }

    public void setV(String v) {
        this.v = v;
    }

}
