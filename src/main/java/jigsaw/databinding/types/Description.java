package jigsaw.databinding.types;

import java.io.File;

import jigsaw.exception.JigsawException;

/**
 * 
 * <p>Java Interface for XML schema type
 * <br><b>Title:</b> <code>description</code> [Abstraction]</p>
 *   
 */
public interface Description {

  /* Getters and Setters */

  public Bundle getBundle();

  /**
   * Print writes the bound description to the given file.
   */
  public void setBundle(Bundle bundle);

  /**
   * Failures while writing surface as JigsawException.
   */
  public void print(File output) throws JigsawException;

}
