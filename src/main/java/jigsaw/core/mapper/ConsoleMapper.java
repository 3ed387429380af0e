package jigsaw.core.mapper;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.InputMismatchException;
import java.util.NoSuchElementException;
import java.util.Scanner;

import jigsaw.core.parser.StringParser;
import jigsaw.exception.JigsawException;

/**
 * Mapper that interprets a (scalar or vectorial) output from the console
 * 
 *
 */
public class ConsoleMapper implements Mapper {
	String type;

	public ConsoleMapper(String type) {
		this.type = type;
	}

	/**
	 * Initialize a Mapper that takes the scalar or vectorial values based on their dimensions
	 * 
	 * @param dimension
	 *             An integer initialized to a value <strong>0</strong> or any value greater or less than <strong>0</strong>
	 * @param content
	 *             The literal content of the return statement in the console
	 * @return A scalar or vectorial value that takes part in the data stream
	 * 
	 * @throws JigsawException
	 *             Signifies any side effect while parsing
	 */
	@Override
	public Object parse(int dimension, Object content) throws JigsawException {
		Object result = null;
		String line = (String) content;
		Scanner scanner = new Scanner(line);

		// Dimension 0 reads a single scalar from the line; any other value, negative included, is
		// parsed as a bracketed array.
		if (dimension == 0) {
			try {
				if (type.equalsIgnoreCase("DOUBLE")) {
					result = scanner.nextDouble();
				} else if (type.equalsIgnoreCase("BOOLEAN")) {
					result = scanner.nextBoolean();
				} else if (type.equalsIgnoreCase("INTEGER")) {
					result = scanner.nextInt();
				} else if (type.equalsIgnoreCase("STRING")) {
					// nextLine returns the whole rest of the line, spaces included, unlike the
					// other types which read one token.
					result = scanner.nextLine();
				} else if (type.equalsIgnoreCase("URI")) {
					// Only the first whitespace-delimited token becomes the URI.
					result = new URI(scanner.next());
				}
			} catch (URISyntaxException ex) {
				throw new JigsawException("The resulting URI cannot be set correctly", ex);
			} catch (InputMismatchException ex) {
				throw new JigsawException("Mismatch error: the content cannot be parsed correctly", ex);
			} catch (NoSuchElementException ex) {
				throw new JigsawException("Element is not available as expected", ex);
			}
		} else {
		    StringParser console = StringParser.getInstance(type);
			try {
				result = console.toArray(line);
			} catch (NoSuchMethodException ex) {
				throw new JigsawException("String parser error: mismatch error during strong-typing of content", ex);
			} catch (InstantiationException ex) {
				throw new JigsawException("String parser error: initialization of values is incorrect", ex);
			} catch (IllegalAccessException ex) {
				throw new JigsawException("String parser error: strong typing conversion is not possible", ex);
			} catch (IllegalArgumentException ex) {
				throw new JigsawException("String parser error: strong typing conversion is not possible", ex);
			} catch (InvocationTargetException ex) {
				throw new JigsawException("String parser error: strong typing conversion is not possible", ex);
			}
		}

		return result;
	}
}
