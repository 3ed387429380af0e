package diet.api.sed;

/**
 * The performance metric of a service, stored in the ServiceTable beside its solve function.
 */
public interface DietPerfmetric {
}
