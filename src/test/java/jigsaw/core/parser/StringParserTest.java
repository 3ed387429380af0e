/*
 * Checks that the INTEGER parser turns bracketed, comma-separated text into an Integer array.
 */
package jigsaw.core.parser;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StringParserTest {
    @Test
    void toArrayParsesAGroupOfTypedValues() throws Exception {
        Integer[] values = StringParser.getInstance("INTEGER").toArray("[1,2,3]");
        assertArrayEquals(new Integer[] {1, 2, 3}, values);
    }
}
