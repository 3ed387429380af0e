package diet.corba;

/**
 * A CORBA union with a long discriminator: 0 selects agg_default, 1 selects agg_priority, and any
 * other value is the default case, which carries no member.
 */
public final class corba_agg_specific_t
    implements org.omg.CORBA.portable.IDLEntity
{
  private corba_agg_default_t __agg_default;
  private corba_agg_priority_t __agg_priority;
  private int __discriminator;
  /**
   * Stays true until a setter runs, so a freshly built union rejects every read with
   * BAD_OPERATION.
   */
  private boolean __uninitialized = true;
  /** Returns this union's discriminator.
   *
   */
  public int discriminator () {
    // Reading the discriminator of a union that was never set is refused rather than returning 0,
    // which would wrongly name agg_default.
    if (__uninitialized) {
        throw new org.omg.CORBA.BAD_OPERATION();
    }
    return __discriminator;
  }

  /** Returns the current <code>agg_default</code>
   * value in this union.
   * @exception org.omg.CORBA.BAD_OPERATION --
   * if the union's discriminator value does not
   * correspond to the accessor method descriminator value for the member.
   *
   */
  public corba_agg_default_t agg_default () {
    if (__uninitialized) {
        throw new org.omg.CORBA.BAD_OPERATION();
    }
    // Throws unless the discriminator is 0, so a stale agg_default left over from an earlier set
    // cannot be read once another branch is selected.
    verifyagg_default(__discriminator);
    return this.__agg_default;
  }

  /** Sets the union so that its value is set to the given <code>agg_default</code>.
   * Its discriminator is set accordingly to the discriminator value
   * that corresponds to this <code>agg_default</code>.
   */
  public void agg_default (corba_agg_default_t value) {
    // Setting one branch does not clear the other field; the discriminator alone decides which one
    // is live.
    __discriminator = 0;
    this.__agg_default = value;
    __uninitialized = false;
  }

  /** Sets the union so that its value and discriminator are set.
   * Checks are performed to ensure that the discriminator value corresponds to
   * this field value.
   * @exception org.omg.CORBA.BAD_OPERATION --
   * if the union's discriminator value does not
   * correspond to the accessor method descriminator value for the member.
   *
   */
  public void agg_default (int discriminator, corba_agg_default_t value)
  {
    // Verification runs before any field is touched, so a rejected call leaves the union
    // unchanged.
    verifyagg_default(discriminator);
    this.__discriminator = discriminator;
    this.__agg_default = value;
    __uninitialized = false;
  }

  private void verifyagg_default(int discriminator) {  
    if (discriminator != 0) {  
        throw new org.omg.CORBA.BAD_OPERATION();  
    }  
  }
  /** Returns the current <code>agg_priority</code>
   * value in this union.
   * @exception org.omg.CORBA.BAD_OPERATION --
   * if the union's discriminator value does not
   * correspond to the accessor method descriminator value for the member.
   *
   */
  public corba_agg_priority_t agg_priority () {
    if (__uninitialized) {
        throw new org.omg.CORBA.BAD_OPERATION();
    }
    // Throws unless the discriminator is 1.
    verifyagg_priority(__discriminator);
    return this.__agg_priority;
  }

  /** Sets the union so that its value is set to the given <code>agg_priority</code>.
   * Its discriminator is set accordingly to the discriminator value
   * that corresponds to this <code>agg_priority</code>.
   */
  public void agg_priority (corba_agg_priority_t value) {
    // Same rule as agg_default: the old agg_default value stays in its field but becomes
    // unreadable.
    __discriminator = 1;
    this.__agg_priority = value;
    __uninitialized = false;
  }

  /** Sets the union so that its value and discriminator are set.
   * Checks are performed to ensure that the discriminator value corresponds to
   * this field value.
   * @exception org.omg.CORBA.BAD_OPERATION --
   * if the union's discriminator value does not
   * correspond to the accessor method descriminator value for the member.
   *
   */
  public void agg_priority (int discriminator, corba_agg_priority_t value)
  {
    verifyagg_priority(discriminator);
    this.__discriminator = discriminator;
    this.__agg_priority = value;
    __uninitialized = false;
  }

  private void verifyagg_priority(int discriminator) {  
    if (discriminator != 1) {  
        throw new org.omg.CORBA.BAD_OPERATION();  
    }  
  }
  /** Sets the union so that its discriminator constant default
   * value <code>Integer.MIN_VALUE</code>.
   * This default value assigned
   * does not correspond to any explicitly defined case.
   */
  public void _default () {
    // Integer.MIN_VALUE is used because it is neither 0 nor 1, so it selects the default case.
    __discriminator = Integer.MIN_VALUE;
    __uninitialized = false;
  }

  /** Sets the union so that its discriminator is the given value.  This
   * ensures that a member in the default case will have its desciminator
   * properly set.
   *
   * @param discriminator the default case for this union type.
   * @exception org.omg.CORBA.BAD_OPERATION --
   * if the <code>discriminator</code> maps
   * to one of the explicitly defined cases.
   */
  public void _default (int discriminator)
  {
    // Verify that the discriminator doesn't correspond to
    // one of the legal cases which would be illegal.
    verifyDefault(discriminator);

    // Assign the discriminator value.
    __discriminator = discriminator;
    __uninitialized = false;
  }

  /**
   * Accepts every value except 0 and 1; those two would claim a member without setting it.
   */
  private void verifyDefault(int value)
  {
    switch (value) {
    case 0: 
    case 1: 
      throw new org.omg.CORBA.BAD_OPERATION();
    default: 
    }
  }

}
