/*
 * Builds a Description from an object, a file, a bundle or a string, choosing the concrete class
 * from the databinding implementation that JigsawInformant reports. Each overload reads that
 * implementation type, switches on it and, for JAXB, constructs a JAXBDescription from its
 * argument. Any other value matches no case, so the method returns null. In three overloads a
 * JAXBException from construction is wrapped in a JigsawException that keeps the original as its
 * cause. The Bundle overload declares no checked exception.
 */
package jigsaw.databinding;

import java.io.File;

import javax.xml.bind.JAXBException;

import jigsaw.databinding.jaxb.JAXBDescription;
import jigsaw.databinding.types.Bundle;
import jigsaw.databinding.types.Description;
import jigsaw.exception.JigsawException;
import jigsaw.information.Databinding;
import jigsaw.information.JigsawInformant;

public class DescriptionFactory
{
  /** Bundle's description.*/
  public static Description getInstance (Object instance)
    throws JigsawException
  {
    Databinding implementation = JigsawInformant.getImplementationType ();
    
    // Stays null unless the JAXB case below assigns it, and that null is what the caller receives.
    Description _description = null;
    
    switch (implementation)
    {
      case JAXB:
        
        try
        {
          _description = new JAXBDescription (instance);
        }
        catch (JAXBException ex)
        {
          // Callers only have to handle JigsawException, and the JAXB failure stays reachable
          // through getCause.
          throw new JigsawException ("JAXB description cannot be instantiated", ex);
        }
        break;
    }

    return _description;
  }
  
  /** Bundle's description.*/
  public static Description getInstance (File description)
    throws JigsawException
  {
    Databinding implementation = JigsawInformant.getImplementationType ();
    
    Description _description = null;
    
    switch (implementation)
    {
      case JAXB:
        try
        {
          // The File is handed over unchanged; reading it and reporting failures are left to
          // JAXBDescription.
          _description = new JAXBDescription (description);
        }
        catch (JAXBException ex)
        {
          throw new JigsawException ("JAXB description cannot be instantiated", ex);
        }
        break;
    }

    return _description;
  }
  
  /** Factory datatype. */
  public static Description getInstance (Bundle bundle)
  {
    Databinding implementation = JigsawInformant.getImplementationType ();
    
    switch (implementation)
    {
      case JAXB:
        // Returns straight away because this constructor call throws no JAXBException, so there is
        // nothing to wrap.
        return new JAXBDescription (bundle);
    }
    
    // Reached only when the implementation type is not JAXB.
    return null;
  }

  /** Bundle's description.*/
  public static Description getInstance (String description)
    throws JigsawException
  {
    Databinding implementation = JigsawInformant.getImplementationType ();
    
    Description _description = null;
    
    switch (implementation)
    {
      case JAXB:
        try
        {
          // The string is passed on as is; how it is interpreted is up to JAXBDescription.
          _description = new JAXBDescription (description);
        }
        catch (JAXBException ex)
        {
          throw new JigsawException ("JAXB description cannot be instantiated", ex);
        }
        break;
    }

    return _description;
  }
}
