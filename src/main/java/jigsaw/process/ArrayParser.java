/*
 * Formats a value as one command-line string, turning Java arrays into a flat text whose
 * separators and collection brackets come from the nesting settings.
 */
package jigsaw.process;

import java.util.Arrays;

public class ArrayParser {
    
    private static final char _white = ' ';
    final static String WHITE = Character.toString(_white);
    final static String EMPTY = "";
        
    /**
     * Empty strings are allowed in all three fields: an empty separator becomes a single space and
     * empty brackets are removed.
     */
    private String separator, beginCollection, endCollection;

    public ArrayParser(String separator, String beginCollection, String endCollection) {
        this.separator = separator;
        this.beginCollection = beginCollection;
        this.endCollection = endCollection;
    }

    public String getBeginCollection() {
        return beginCollection;
    }

    public void setBeginCollection(String beginCollection) {
        this.beginCollection = beginCollection;
    }

    public String getEndCollection() {
        return endCollection;
    }


    public void setEndCollection(String endCollection) {
        this.endCollection = endCollection;
    }

    public String getSeparator() {
        return separator;
    }


    public void setSeparator(String separator) {
        this.separator = separator;
    }
    
    
    <T> String arrayToString(T[] array){
        // Traced: {"a","b"} prints as "[a, b]"; with separator ";" and empty brackets this gives
        // "a;b", and nested {{1,2}} with "," "{" "}" gives "{{1,2}}"; the last step collapses each
        // whitespace run to one space.
        String result = Arrays.deepToString(array);
        // transform ', ' caracters to separator
        result = result.replaceAll(",\\s", separator.isEmpty() ? WHITE : separator );
        // transform '[' caracters to beginSeparator
        result = result.replaceAll("\\[", beginCollection.isEmpty() ? EMPTY : beginCollection );
        // transform ']' caracters to endSeparator
        result = result.replaceAll("\\]", endCollection.isEmpty() ? EMPTY : endCollection );
        // delete remain separator replacing by a simple WHITE character
        result = result.replaceAll("[\\s]{1,}", WHITE);
        
        return result;
    }
    
    public String toString(Object argument){
        String result = null;
        
        // The argument must not be null, and only arrays of objects pass the cast; a primitive
        // array such as int[] throws ClassCastException.
        if(argument.getClass().isArray()){
            result = arrayToString((Object[])argument);
        }else{
            result = argument.toString();
        }
        
        return result;
    }
}
