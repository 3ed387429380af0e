package diet.api.sed;

/**
 * The estimation function of a service, stored in the ServiceTable beside its solve function.
 */
public interface DietEval {
}
