/*
 * Declares the bean contract for one application argument from the argument schema type: display
 * strings, content and nesting details, and enum-typed hookup, type and mapper choices. The string
 * constants spell the schema literals for the Hookup, Type and Mapper enum values.
 */
package jigsaw.databinding.types;

/**
 * 
 * <p>Java Interface for XML schema type
 * <br><b>Title:</b> <code>argument</code> [Abstraction]</p>
 *   
 */
public interface Argument {

  /* Static literals */

  public static final String HOOKUP_CONSTANT = "constant";
  public static final String HOOKUP_INPUT = "input";
  public static final String HOOKUP_OUTPUT = "output";
  public static final String TYPE_BOOLEAN = "boolean";
  public static final String TYPE_DOUBLE = "double";
  public static final String TYPE_INTEGER = "integer";
  public static final String TYPE_STRING = "string";
  public static final String TYPE_URI = "URI";
  public static final String MAPPER_ARCHIVE = "archive";
  public static final String MAPPER_CONSOLE = "console";
  public static final String MAPPER_FILESYSTEM = "filesystem";
  public static final String MAPPER_REGEXP = "regexp";

  /* Getters and Setters */

  public String getLabel();
  public String getOption();
  public String getHint();
  public Content getContent();
  public Nesting getNesting();
  public String getIdentifier();
  /**
   * GeneratorInformant.getInLength counts the arguments whose hookup is INPUT.
   */
  public Hookup getHookup();
  /**
   * BundleInformant.getJavaSetterName lower-cases this enum's name, capitalises its first letter
   * and appends the label, so STRING with label in yields setString_in.
   */
  public Type getType();
  public Mapper getMapper();
  public boolean isImplicit();
  public boolean isSpace();

  public void setLabel(String label);
  public void setOption(String option);
  public void setHint(String hint);
  public void setContent(Content content);
  public void setNesting(Nesting nesting);
  public void setHookup(Hookup hookup);
  public void setType(Type type);
  public void setMapper(Mapper mapper);
  public void setImplicitness(boolean implicit);
  public void setSpace(boolean space);

}
