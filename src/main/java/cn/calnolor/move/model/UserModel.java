/*
 * Holds one record for a phone number and date: a total count plus three parallel groups, each
 * with a start time, a click count, a valid count and a list of valid times as strings. Values
 * come in through the all-fields constructor or the setters and go out through the getters, with
 * no checks or derived fields, so keeping the three numbered groups consistent is left to callers.
 */
package cn.calnolor.move.model;

import java.util.List;

public class UserModel {
    private Long id;
    private String phone;
    private String date;
    private String startTime1;
    /**
     * The only count not tied to one of the three groups; nothing here relates it to the
     * countClick or countValid values.
     */
    private int count;
    private int countClick1;
    private int countValid1;
    /**
     * The list reference is stored as given, so the caller's list and this field are the same
     * object.
     */
    private List<String> validTime1;
    private String startTime2;
    private int countClick2;
    private int countValid2;
    private List<String> validTime2;
    private String startTime3;
    private int countClick3;
    private int countValid3;
    private List<String> validTime3;

    /**
     * Arguments are positional and many share a type: count sits between startTime1 and
     * countClick1, and each group passes its click count before its valid count, so swapping two
     * ints still compiles but fills the wrong fields.
     */
    public UserModel(Long id, String phone, String date, String startTime1, int count, int countClick1, int countValid1, List<String> validTime1, String startTime2, int countClick2, int countValid2, List<String> validTime2, String startTime3, int countClick3, int countValid3, List<String> validTime3) {
        this.id = id;
        this.phone = phone;
        this.date = date;
        this.startTime1 = startTime1;
        this.count = count;
        this.countClick1 = countClick1;
        this.countValid1 = countValid1;
        this.validTime1 = validTime1;
        this.startTime2 = startTime2;
        this.countClick2 = countClick2;
        this.countValid2 = countValid2;
        this.validTime2 = validTime2;
        this.startTime3 = startTime3;
        this.countClick3 = countClick3;
        this.countValid3 = countValid3;
        this.validTime3 = validTime3;
    }

    public int getCount() {
        return count;
    }

    public int getCountClick1() {
        return countClick1;
    }

    public int getCountClick2() {
        return countClick2;
    }

    public int getCountClick3() {
        return countClick3;
    }

    public int getCountValid1() {
        return countValid1;
    }

    public int getCountValid2() {
        return countValid2;
    }

    public int getCountValid3() {
        return countValid3;
    }

    public String getDate() {
        return date;
    }

    public Long getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getStartTime1() {
        return startTime1;
    }

    public String getStartTime2() {
        return startTime2;
    }

    public String getStartTime3() {
        return startTime3;
    }

    /**
     * Returns the stored list itself, so adding to or clearing it changes this model; the other
     * two list getters behave the same way.
     */
    public List<String> getValidTime1() {
        return validTime1;
    }

    public List<String> getValidTime2() {
        return validTime2;
    }

    public List<String> getValidTime3() {
        return validTime3;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCountClick1(int countClick1) {
        this.countClick1 = countClick1;
    }

    public void setCountClick2(int countClick2) {
        this.countClick2 = countClick2;
    }

    public void setCountClick3(int countClick3) {
        this.countClick3 = countClick3;
    }

    public void setCountValid1(int countValid1) {
        this.countValid1 = countValid1;
    }

    public void setCountValid2(int countValid2) {
        this.countValid2 = countValid2;
    }

    public void setCountValid3(int countValid3) {
        this.countValid3 = countValid3;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setStartTime1(String startTime1) {
        this.startTime1 = startTime1;
    }

    public void setStartTime2(String startTime2) {
        this.startTime2 = startTime2;
    }

    public void setStartTime3(String startTime3) {
        this.startTime3 = startTime3;
    }

    public void setValidTime1(List<String> validTime1) {
        this.validTime1 = validTime1;
    }

    public void setValidTime2(List<String> validTime2) {
        this.validTime2 = validTime2;
    }

    public void setValidTime3(List<String> validTime3) {
        this.validTime3 = validTime3;
    }

    /**
     * Leaves id, every string and every list null and all counts zero until the setters run, so
     * code that reads the lists of a model built this way must handle null.
     */
    public UserModel() {
    }
}
