/*
 * Holds how a nested collection value is delimited: a dimension count plus separator, begin and
 * end strings. The no-argument constructor uses dimension 0. When the delimiters are not given,
 * they are taken from BundleInformant's defaults.
 */
package jigsaw.databinding.impl;

import jigsaw.databinding.types.Nesting;
import jigsaw.information.BundleInformant;

public class NestingImpl implements Nesting
{
  private int dimension = 0;
  
  private String separator = null;
  
  private String beginCollection = null;
  
  private String endCollection = null;

  public NestingImpl ()
  {
    // Uses dimension 0 together with the BundleInformant default delimiters.
    this (0);
  }
  
  public NestingImpl (int dimension)
  {
    // The default delimiters are read once, at construction; later changes to what BundleInformant
    // returns do not affect an instance that already exists.
    this (dimension, BundleInformant.getDefaultArraySeparator (), BundleInformant.getDefaultBeginArrayIdentifier (), BundleInformant.getDefaultEndArrayIdentifier ());
  }
  
  public NestingImpl (int dimension, String separator, String beginCollection, String endCollection)
  {
    this.dimension = dimension;
    
    this.separator = separator;
    
    this.beginCollection = beginCollection;
    
    // Null delimiters are accepted and stored; nothing here checks them.
    this.endCollection = endCollection;
  }

  public int getDimension ()
  {
    return dimension;
  }

  public void setDimension (int dimension)
  {
    this.dimension = dimension;
  }

  public String getEndCollection ()
  {
    return endCollection;
  }

  public void setEndCollection (String delimiter)
  {
    this.endCollection = delimiter;
  }

  public String getBeginCollection ()
  {
    return beginCollection;
  }

  public void setBeginCollection (String delimiter)
  {
    this.beginCollection = delimiter;
  }

  public String getSeparator ()
  {
    return separator;
  }

  public void setSeparator (String separator)
  {
    this.separator = separator;
  }
}
