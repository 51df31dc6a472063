/*
 * Mutable holder for two independent strings, each with its own getter and setter, and null until
 * set.
 */
package app.holder;

public class StringPair {

    private String first;
    private String second;

    public String getFirst() {
        return this.first;
    }

    public String getSecond() {
        return this.second;
    }

    public void setSecond(String str) {
        this.second = str;
    }

    public void setFirst(String str) {
        this.first = str;
    }
}
