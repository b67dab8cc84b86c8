package cn.calnolor.move.manager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stores a list of strings in one column, joined with "><".
 */
public class StringConverter {

    public Object convertToDatabaseValue(Object o) {
        List<String> c = (List<String>) o;
        return convertToDatabaseValue(c);
    }

    public Object convertToEntityProperty(Object o) {
        String s = (String) o;
        return convertToEntityProperty(s);
    }

    /**
     * Each element is followed by "><", so ["a","b"] becomes "a><b><" and an empty list becomes
     * "".
     */
    public String convertToDatabaseValue(List<String> strings) {
        if (strings == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String link : strings) {
            sb.append(link);
            sb.append("><");
        }
        return sb.toString();
    }


    public List<String> convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        // "" is the stored empty list; split would read it back as [""].
        if (databaseValue.isEmpty()) {
            return new ArrayList<>();
        }
        // The limit -1 keeps trailing empty elements, and the part after the last "><" is dropped,
        // so "a><b><" reads back as ["a","b"] and "a><><" as ["a",""]; an element that itself
        // contains "><" splits into several.
        String[] splitValue = databaseValue.split("><", -1);
        List<String> linksList = Arrays.asList(splitValue).subList(0, splitValue.length - 1);
        // Copied into an ArrayList because the Arrays.asList view cannot grow or shrink.
        return new ArrayList<>(linksList);
    }
}
