package jigsaw.databinding.types;

/**
 * 
 * <p>Java Interface for XML schema type
 * <br><b>Title:</b> <code>variable</code> [Abstraction]</p>
 *   
 */
public interface Variable {

  /* Static literals */

  public static final String CATEGORY_INFRASTRUCTURE = "infrastructure";
  /**
   * Literals mirror the Category enum constants.
   */
  public static final String CATEGORY_JIGSAW = "jigsaw";
  public static final String CATEGORY_SYSTEM = "system";

  /* Getters and Setters */

  public String getName();
  public String getValue();
  /**
   * Category groups the variable as infrastructure, jigsaw or system.
   */
  public Category getCategory();
  
  public void setName(String name);
  public void setValue(String value);
  public void setCategory(Category category);

}
