package jigsaw.core.parser;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import jigsaw.exception.JigsawException;

/**
 * String parser that is used to interpret the values extracted from the operation and allocate them in the output data buffers
 * 
 * 
 */
public class StringParser {
    public final static char DEFAULT_BEGIN_GROUP = '[';
    public final static char DEFAULT_END_GROUP = ']';
    public final static char DEFAULT_SEPARATOR = ',';
    public final static Object DEFAULT_OUTPUT_SCALAR_NULL = null;

    private Class classe;

    /**
     * A separator between array elements
     */
    private char separator;
    /**
     * The char that denotes the start of a range of values
     */
    private char beginGroup;
    /**
     * The char that denotes the end of a range of values
     */
    private char endGroup;
    /**
     * A default null value
     */
    private Object nil;

    /**
     * Instantiate the given StringParser instance
     * 
     * @param type
     *            The user specified data type
     * @return The StringParser instance with the specified data type
     * @throws JigsawException
     *            Signifies if the data type indicates any type different from the native types
     */
    public static StringParser getInstance(String type) throws JigsawException {
        if (type.equalsIgnoreCase("INTEGER")) {
            return new StringParser(Integer.class);
        } else if (type.equalsIgnoreCase("DOUBLE")) {
            return new StringParser(Double.class);
        } else if (type.equalsIgnoreCase("STRING")) {
            return new StringParser(String.class);
        } else if (type.equalsIgnoreCase("URI")) {
            return new StringParser(URI.class);
        } else if (type.equalsIgnoreCase("BOOLEAN")) {
            return new StringParser(Boolean.class);
        } else {
            throw new JigsawException("Illegal data type: " + type);
        }
    }

    /**
     * Initialize the StringParser with the provided user specified data type
     * 
     * @param c
     *            A string data type instance provided by the user
     */
    StringParser(Class c) {
        this.classe = c;

        this.separator = DEFAULT_SEPARATOR;
        this.beginGroup = DEFAULT_BEGIN_GROUP;
        this.endGroup = DEFAULT_END_GROUP;
        this.nil = DEFAULT_OUTPUT_SCALAR_NULL;
    }

    /**
     * Initialize the StringParser with the provided user specified data type and default empty value
     * 
     * @param c
     *            A string data type instance provided by the user
     * @param nil
     *            An empty value associated with the data buffer
     */
    StringParser(Class c, Object nil) {
        this(c);
        this.nil = nil;
    }

    /**
     * Initializes the StringParser with the needed delimeters
     * 
     * @param c
     *            A string data type instance provided by the user
     * @param separator
     *            A separator char that serves as a divider between elements in the collection
     * @param beginGroup
     *            A delimetir char that denotes the beginning of the collection
     * @param endGroup
     *            A delimeter char that denotes the end of group
     */
    StringParser(Class c, char separator, char beginGroup, char endGroup) {

        this.classe = c;
        this.separator = separator;
        this.beginGroup = beginGroup;
        this.endGroup = endGroup;
        this.nil = DEFAULT_OUTPUT_SCALAR_NULL;
    }

    /**
     * An empty value associated with the data buffer
     * 
     * @return Object
     *            A null value that is associated data buffer
     */
    public Object getNil() {
        return nil;
    }

    /**
     * A separator char that serves as a divider between elements in the collection
     * 
     * @return char
     *             The users need separator char
     */
    public char getSeparator() {
        return this.separator;
    }

    /**
     * A delimetir char that denotes the beginning of the collection
     * 
     * @return char
     *             Configurable start separator
     */
    public char getBeginGroup() {
        return this.beginGroup;
    }

    /**
     * A delimeter char that denotes the end of group
     * 
     * @return char
     *             Configurable end separator
     */
    public char getEndGroup() {
        return this.endGroup;
    }

    /**
     * A delimetir char that denotes the beginning of the collection
     * 
     * @param beginGroup
     *             Configurable start separator char
     */
    public void setBeginGroup(char beginGroup) {
        this.beginGroup = beginGroup;
    }

    /**
     * A delimeter char that denotes the end of group
     * 
     * @param endGroup
     *             Configurable end separator char
     */
    public void setEndGroup(char endGroup) {
        this.endGroup = endGroup;
    }

    /**
     * Sets the value used in place of empty elements
     * 
     * @param nil
     *            The value stored for empty elements
     */
    public void setNil(Object nil) {
        this.nil = nil;
    }

    /**
     * A separator char that serves as a divider between elements in the collection
     * 
     * @param separator
     *             Configurizble separator char
     */
    public void setSeparator(char separator) {
        this.separator = separator;
    }

    /**
     * Initializes the StringParser with the needed delimeters and the value used for empty elements
     * 
     * @param c
     *            A string data type instance provided by the user
     * @param nil
     *            The value stored for empty elements
     * @param separator
     *            A separator char that serves as a divider between elements in the collection
     * @param beginGroup
     *            A delimetir char that denotes the beginning of the collection
     * @param endGroup
     *            A delimeter char that denotes the end of group
     */
    StringParser(Class c, Object nil, char separator, char beginGroup, char endGroup) {
        this(c, separator, beginGroup, endGroup);
        this.nil = nil;
    }

    /**
     * Convert the output string into an array
     * 
     * @param array
     *            the string received from the activity
     * @return An array of elements for each step result
     * @throws NoSuchMethodException
     *            Signifies if the selected method cannot be found
     * @throws InstantiationException
     *            Signifies any issue during the called activity instance
     * @throws IllegalAccessException
     *            Signifies any illegal access attempt while parsing
     * @throws IllegalArgumentException
     *            Signifies any incorrectly specified arguments
     * @throws InvocationTargetException
     *            Signifies issues raised by the target execution of the invoked application
     */
    public <T> T[] toArray(String array)
            throws NoSuchMethodException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {

        List<T> list = toList(array);
        return convert(list, this.classe, this.nil);
    }

    /**
     * Convert the output string into a collection of elements
     * 
     * @param array
     *            the string received from the activity
     * @return A collection of elements for each step result
     * @throws NoSuchMethodException
     *            Signifies if the selected method cannot be found
     * @throws InstantiationException
     *            Signifies any issue during the called activity instance
     * @throws IllegalAccessException
     *            Signifies any illegal access attempt while parsing
     * @throws IllegalArgumentException
     *            Signifies any incorrectly specified arguments
     * @throws InvocationTargetException
     *            Signifies issues raised by the target execution of the invoked application
     */
    <T> List<T> toList(String array)
            throws NoSuchMethodException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        List<T> list = null;

        list = populate(array, this.classe, this.beginGroup, this.endGroup, this.separator);

        return list;
    }

    /**
     * Convert the output string into nested lists using user specified (start, end) and separator chars
     * 
     * @param array
     *            the string received from the activity
     * @param classe
     *            user specified class of the elements
     * @param beginGroup
     *            start group separator
     * @param endGroup
     *            end group separator
     * @param separator
     *            separator char between elements
     * @return A collection of elements for each step result, or null if the groups are unbalanced
     * @throws NoSuchMethodException
     *            Signifies if the selected method cannot be found
     * @throws InstantiationException
     *            Signifies any issue during the called activity instance
     * @throws IllegalAccessException
     *            Signifies any illegal access attempt while parsing
     * @throws IllegalArgumentException
     *            Signifies any incorrectly specified arguments
     * @throws InvocationTargetException
     *            Signifies issues raised by the target execution of the invoked application
     */
    static <T> List<T> populate(String array, Class classe, char beginGroup, char endGroup, char separator)
            throws NoSuchMethodException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        List<T> list = null;
        Integer[] indexes = getIndexArray(array, beginGroup, endGroup, separator);

        if (indexes != null) {
            list = new ArrayList<T>();
            // An element equal to "[]" becomes an empty list instead of being parsed again.
            String empty = "" + beginGroup + endGroup;
            // Drops the first and last characters, taken to be the outer group delimiters; "[1,2]"
            // gives "1,2".
            String elements = array.substring(1, array.length() - 1);

            if (indexes.length > 0) {
                int index = 0;

                for (int counter = 0; counter < indexes.length; counter++) {

                    // Indexes count from the start of the untrimmed string, so one less gives the
                    // position in the trimmed elements; for "[1,2]" the comma at 2 ends "1" at 1.
                    int end = indexes[counter] - 1;
                    String current = elements.substring(index, end);

                    ((List) list).add(
                            index == end ? null
                                    : dimension(current, beginGroup, endGroup) > 0 ? current.equals(empty) ? new ArrayList(0)
                                            : populate(current, classe, beginGroup, endGroup, separator) : eval(current, classe));

                    // The next element starts right after the separator, which is one past its
                    // trimmed position.
                    index = indexes[counter];

                }

                String last = elements.substring(index);

                ((List) list).add(last.length() == 0 ? null
                        : dimension(last, beginGroup, endGroup) > 0 ? last.equals(empty) ? new ArrayList(0)
                                : populate(last, classe, beginGroup, endGroup, separator)
                                : eval(last, classe));
            } else if (!elements.isEmpty()) {

                ((List) list).add(dimension(elements, beginGroup, endGroup) > 0
                        ? elements.equals(empty) ? new ArrayList(0) : populate(elements, classe, beginGroup, endGroup, separator)
                        : eval(elements, classe));
            }
        }

        return list;
    }

    /**
     * Walks the structure and collects the positions of the separators at the outermost level
     * 
     * @param array
     *            raw structure
     * @param beginGroup
     *            start group separator
     * @param endGroup
     *            end group seprator
     * @param separator
     *            separator char between elements
     * @return The positions of the top level separators, or null if the groups are unbalanced
     */
    static Integer[] getIndexArray(String array, char beginGroup, char endGroup, char separator) {
        int group = 0;
        List<Integer> list = new ArrayList<Integer>();

        // The first and last characters are skipped as outer delimiters, so group counts only
        // inner nesting.
        for (int counter = 1; counter < array.length() - 1; counter++) {

            char current = array.charAt(counter);

            if (current == beginGroup) {
                group++;
            }
            if (current == endGroup) {
                group--;
            }

            // Only separators outside every inner group split elements; "[[1,2],3]" yields the
            // comma at 6 only.
            if (current == separator && group == 0) {
                list.add(counter);
            }
        }

        // Unbalanced inner groups give null, and populate then returns null.
        return group == 0 ? list.toArray(new Integer[0]) : null;
    }

    /**
     * Returns the dimension of the current element
     * 
     * @param array
     *            Any scalar or a vector of elements
     * @param beginGroup
     *            Array separator that delimits the beginning of the portion of text containing the range of elements
     * @param endGroup
     *            Array separator that delimits the end of the portion of text containing the range of elements
     * @return An integer that holds the dimension of the element that is created
     */
    static int dimension(String array, char beginGroup, char endGroup) {
        int group = 0;
        int dimension = 0;

        for (int counter = 0; counter < array.length(); counter++) {

            // Tracks the current nesting depth; the greatest depth reached is the dimension, so
            // "[[1]]" gives 2 and "5" gives 0.
            group = array.charAt(counter) == beginGroup ? ++group
                    : array.charAt(counter) == endGroup ? --group : group;

            dimension = group > dimension ? group : dimension;
        }

        return dimension;
    }

    /**
     * Creates an element of the given class from its String representation
     * 
     * @param string
     *            A String that contains the element
     * @param classe
     *            The data type that has used to store the value
     * @param <T>
     *            Used for raw data or URI with filepaths
     * @return An instance of the given class that is allocated as an element
     * @throws NoSuchMethodException
     *            Signifies if the method has not been specified properly
     * @throws InstantiationException
     *            Signifies if the call to a java API goes wrong
     * @throws IllegalAccessException
     *            Signifies any illegal access while trying to read the next String
     * @throws IllegalArgumentException
     *            Signifies any issue with the specified arguments
     * @throws InvocationTargetException
     *            Signifies any issue throws by the parsing
     */
    static <T> T eval(String string, Class classe)
            throws NoSuchMethodException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // Every element type needs a public constructor taking a String; Integer, Double, String,
        // URI and Boolean all have one.
        Constructor constructor = classe.getConstructor(String.class);
        return (T) constructor.newInstance(string);
    }

    /**
     * Convert the nested lists to arrays of the desired output data type, replacing empty values
     * 
     * @param list
     *            buffered list of elements
     * @param classe
     *            Holds the data type to what the values has to be cast
     * @param nil
     *            The value stored for empty elements
     * @param <T>
     *            Used for raw data or URI with filepaths
     * @return An array of elements from the collection
     */
    static <T> T[] convert(List<T> list, Class classe, Object nil) {

        T[] type = (T[]) java.lang.reflect.Array.newInstance(classe, 0);

        // Depth is measured along the first non-null element, so ragged nesting is assumed
        // uniform.
        int dimension = dimension(list);

        if (dimension == 1) {

            // Null elements become the nil value, which by default is itself null.
            T[] arrayWithNils = list.toArray(type);

            for (int counter = 0; counter < arrayWithNils.length; counter++) {

                if (arrayWithNils[counter] == null) {
                    arrayWithNils[counter] = (T) nil;
                }
            }

            return arrayWithNils;
        }

        // Only the outer length is fixed; inner arrays are filled in per element, so rows may
        // differ in length.
        int[] dimensions = new int[dimension];
        dimensions[0] = list.size();

        Object array = java.lang.reflect.Array.newInstance(classe, dimensions);
        List<T> element;
        T[] arrayWithNils;

        for (int counter = 0; counter < list.size(); counter++) {

            // At depth 2 or more every non-null element is assumed to be a list.
            element = (List<T>) list.get(counter);

            if (element == null) {
                java.lang.reflect.Array.set(array, counter, null);

            } else if (dimension(element) > 1) {

                java.lang.reflect.Array.set(array, counter, convert(element, classe, nil));

            } else {

                arrayWithNils = element.toArray(type);

                for (int index = 0; index < arrayWithNils.length; index++) {

                    if (arrayWithNils[index] == null) {
                        arrayWithNils[index] = (T) nil;
                    }
                }

                java.lang.reflect.Array.set(array, counter, arrayWithNils);
            }
        }

        return (T[]) array;
    }

    /**
     * Determines the nesting depth of a list, following its first non-null element
     * 
     * @param object
     *            Generic Object that contains a list of strings of the current data set
     * @return The nesting depth, 0 if the object is not a list
     */
    static int dimension(Object object) {
        // Counts one level per list, recursing into the first non-null element only; a list of
        // only nulls counts as 1.
        int result = 0;

        if (object instanceof List<?>) {

            result++;

            List<?> list = (List<?>) object;

            for (Object element : list) {
                if (element == null) {
                    continue;
                }

                result += dimension(element);
                break;
            }
        }
        return result;
    }
}
