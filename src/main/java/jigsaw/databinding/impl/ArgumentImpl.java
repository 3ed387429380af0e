/*
 * Holds the settings of one argument: its label, option, hint, content, nesting, hookup, type and
 * mapper, plus implicit and space flags. It also holds an identifier that is the MD5 hex digest of
 * the label. The constructors chain into the ten-argument one. The eight-argument form sets
 * implicitness to false, and the nine-argument form sets space to true. The identifier is computed
 * once, in the full constructor. setLabel does not recompute it, so it always reflects the label
 * given at construction.
 */
package jigsaw.databinding.impl;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jigsaw.databinding.types.Argument;
import jigsaw.databinding.types.Content;
import jigsaw.databinding.types.Hookup;
import jigsaw.databinding.types.Mapper;
import jigsaw.databinding.types.Nesting;
import jigsaw.databinding.types.Type;

public class ArgumentImpl implements Argument
{
  private String identifier;
  
  private String label;
  
  private String option;
  
  private String hint;
  
  private Content content = null;
  
  private Nesting nesting = null;
  
  private Hookup hookup = null;
  
  private Type type = null;
  
  private Mapper mapper = null;
  
  private boolean implicitness = false;  
  
  /**
   * This false initialiser is always overwritten by a constructor, and those default space to true
   * when it is not given.
   */
  private boolean space = false;
  
  public ArgumentImpl (String label, String option, String hint, Content content, Nesting nesting, Hookup hookup, Type type, Mapper mapper)
  {
    this (label, option, hint, content, nesting, hookup, type, mapper, false);
  }
  
  public ArgumentImpl (String label, String option, String hint, Content content, Nesting nesting, Hookup hookup, Type type, Mapper mapper, boolean implicitness)
  {
    // Space defaults to true here, not to the field's false.
    this (label, option, hint, content, nesting, hookup, type, mapper, implicitness, true);
  }
  
  public ArgumentImpl (String label, String option, String hint, Content content, Nesting nesting, Hookup hookup, Type type, Mapper mapper, boolean implicitness, boolean space)
  {
    this.label = label;
    this.option = option;
    this.hint = hint;
    this.content = content;
    this.nesting = nesting;
    this.hookup = hookup;
    this.type = type;
    this.mapper = mapper;
    this.implicitness = implicitness;
    this.space = space;
    
    // Derived from the label at construction time; a null label makes digest throw a
    // NullPointerException at getBytes.
    identifier = digest (label);
  }

  public Content getContent ()
  {
    return content;
  }

  public void setContent (Content content)
  {
    this.content = content;
  }

  public String getIdentifier ()
  {
    return identifier;
  }
  
  public boolean isImplicit ()
  {
    return implicitness;
  }

  public void setImplicitness (boolean implicitness)
  {
    this.implicitness = implicitness;
  }

  public String getLabel ()
  {
    return label;
  }

  public void setLabel (String label)
  {
    this.label = label;
  }

  public Mapper getMapper ()
  {
    return mapper;
  }

  public void setMapper (Mapper mapper)
  {
    this.mapper = mapper;
  }

  public Nesting getNesting ()
  {
    return nesting;
  }

  public void setNesting (Nesting nesting)
  {
    this.nesting = nesting;
  }

  public String getOption ()
  {
    return option;
  }

  public void setOption (String option)
  {
    this.option = option;
  }

  public boolean isSpace ()
  {
    return space;
  }

  public void setSpace (boolean space)
  {
    this.space = space;
  }

  public Hookup getHookup ()
  {
    return hookup;
  }

  public void setHookup (Hookup hookup)
  {
    this.hookup = hookup;
  }

  public Type getType ()
  {
    return type;
  }

  public void setType (Type type)
  {
    this.type = type;
  }

  public String getHint ()
  {
    return hint;
  }

  public void setHint (String hint)
  {
    this.hint = hint;
  }
  
  /**
   * This method calculates the MD5 hash of the given message as a 32 digit hexadecimal string.
   * 
   * @param message "name" for which the hash must be calculated
   * @return calculated md5
   */
  public static String digest (String message)
  {
    MessageDigest messageDigest;
    
    try
    {
      // A NoSuchAlgorithmException is rethrown unchecked with only its message, so callers never
      // see a checked exception.
      messageDigest = MessageDigest.getInstance ("MD5");
    }
    catch (NoSuchAlgorithmException ex)
    {
      throw new RuntimeException (ex.getMessage ());
    }
    
    // Reset before use, so the digest covers only this message.
    messageDigest.reset ();
    
    // getBytes uses the platform default charset, so the hash of a non-ASCII label depends on that
    // charset.
    byte[] data = message.getBytes ();
    
    messageDigest.update (data, 0, data.length);
    
    // Signum 1 reads the digest bytes as an unsigned magnitude, so the number is never negative
    // and formats without a minus sign.
    BigInteger integer = new BigInteger (1, messageDigest.digest ());
    
    // Pads to 32 hex digits: a digest whose first byte is 0x0a would print as 31 digits without
    // padding, but here prints as "0a…".
    return String.format ("%1$032x", integer);
  }
}
