package jigsaw.databinding.types;

/**
 * 
 * <p>Java Interface for XML schema type
 * <br><b>Title:</b> <code>nesting</code> [Abstraction]</p>
 *   
 */
public interface Nesting {

  /* Getters and Setters */

  public int getDimension();
  /**
   * Separator and the begin and end markers delimit collection values; their defaults come from
   * BundleInformant.
   */
  public String getSeparator();
  public String getBeginCollection();
  public String getEndCollection();

  /**
   * Dimension gives the nesting depth, for example 2 for a two-level array.
   */
  public void setDimension(int dimension);
  public void setSeparator(String separator);
  public void setBeginCollection(String beginCollection);
  public void setEndCollection(String endCollection);

}
