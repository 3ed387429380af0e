/*
 * Turns schema types and application names into Java source fragments: array brackets, wrapper
 * type names, capitalised words and class names built from the symbolic name plus the version.
 */
package jigsaw.information;

import jigsaw.databinding.types.Application;
import jigsaw.databinding.types.Argument;
import jigsaw.databinding.types.Hookup;
import jigsaw.databinding.types.Type;

public class GeneratorInformant {

  public String getBrackets(int dimension) {
    StringBuilder buffer = new StringBuilder("");
    // Appends one [] pair per dimension, so 2 gives [][] and zero or a negative value gives an
    // empty string.
    for (int counter = 0; counter < dimension; counter++) {
      buffer.append("[]");
    }
    return buffer.toString();
  }

  public String toLowerCase(Type input) {
    return input.toString().toLowerCase() + "_";
  }

  public String capitalize(String string) {
    // Upper-cases the first character and lower-cases the rest, so mIXED becomes Mixed; an empty
    // string comes back unchanged.
    return (string.length() > 0) ? Character.toUpperCase(string.charAt(0)) + string.substring(1).toLowerCase() : string;
  }

  public int getInLength(Application application) {
    int result = 0;
    for (Argument argument : application.getArguments()) {
      if (argument.getHookup() == Hookup.INPUT) {
        result++;
      }
    }
    return result;
  }

  public String toJavaType(Type input) {
    switch (input) {
      case BOOLEAN:
        return "Boolean";
      case DOUBLE:
        return "Double";
      case INTEGER:
        return "Integer";
      case STRING:
        return "String";
      case URI:
        return "URI";
      default:
        return null;
    }
  }

  public String getServiceClassName(Application application) {
    String string = application.getVersion();
    String result = string;
    // Whitespace becomes '_' and other non-word characters are dropped
    String validated = string.replaceAll("\\s", "_").replaceAll("\\W", "");
    // For version 1.0 beta and symbolic name app, the space becomes an underscore giving 1.0_beta,
    // the dot is dropped giving 10_beta, and the result is app10_beta.
    if (!validated.equals(string)) {
      result = validated;
    }
    return application.getSymbolicName() + result;
  }

  public String getSuffixClassName(Application application) {
    return capitalize(application.getSymbolicName()) + SystemInformant.toJavaIdentifier(application.getVersion());
  }

}
