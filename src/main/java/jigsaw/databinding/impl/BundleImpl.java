/*
 * Pairs an application description with its list of implementations, both set through the
 * constructor or setters. The getters return the stored references as they are. hasImplementations
 * reports whether that list has any entries.
 */
package jigsaw.databinding.impl;

import java.util.List;

import jigsaw.databinding.types.Application;
import jigsaw.databinding.types.Bundle;
import jigsaw.databinding.types.Implementation;

/** Jigsaw Bundle Data description - Bundle full definition.*/
public class BundleImpl implements Bundle
{
  /** Application's description. */
  private Application application = null;

  /** Application's implementations. */
  private List<Implementation> implementations = null;

  /** Bundle constructor. */
  public BundleImpl (Application application, List<Implementation> implementations)
  {
    this.application = application;
    
    this.implementations = implementations;
  }

  /** Application's description. */
  public Application getApplication ()
  {
    return application;
  }

  /** Application's description. */
  public void setApplication (Application application)
  {
    this.application = application;
  }
  
  /** Application's implementations. */
  public List<Implementation> getImplementations ()
  {
    return implementations;
  }

  /** Application's implementations. */
  public void setImplementations (List<Implementation> implementations)
  {
    this.implementations = implementations;
  }

  public boolean hasImplementations ()
  {
    // Throws NullPointerException when the list is null, for example when null was passed to the
    // constructor; an empty list gives false.
    return !implementations.isEmpty ();
  }
}
