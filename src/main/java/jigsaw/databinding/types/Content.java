/*
 * Declares the bean contract for the content schema type: the matter text, a list of extensions, a
 * Model choice and a template flag. The MODEL_ constants are the lowercase literal forms of the
 * Model values.
 */
package jigsaw.databinding.types;

import java.util.List;

/**
 * 
 * <p>Java Interface for XML schema type
 * <br><b>Title:</b> <code>content</code> [Abstraction]</p>
 *   
 */
public interface Content {

  /* Static literals */

  public static final String MODEL_DIRECTORY = "directory";
  public static final String MODEL_EXPAND = "expand";
  public static final String MODEL_REGULAR = "regular";
  public static final String MODEL_REPLACE = "replace";

  /* Getters and Setters */

  public String getMatter();
  public List<String> getExtensions();
  public Model getModel();
  public boolean isTemplate();
  
  public void setMatter(String matter);
  public void setExtensions(List<String> extensions);
  public void setModel(Model model);
  public void setTemplate(boolean template);

}
