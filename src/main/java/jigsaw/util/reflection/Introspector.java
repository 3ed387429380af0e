/*
 * Instantiates a class through its no-argument constructor and calls its public methods by name on
 * that single instance. Public method names are recorded once at construction. `invoke` builds the
 * parameter types from the runtime classes of the arguments and looks the method up with
 * `getMethod`. `invoke2` works the same way but turns a `List` argument into a `URL[]` and casts
 * plain arguments to `URL`. All reflection failures are wrapped in `ReflectionException`.
 */
package jigsaw.util.reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.management.ReflectionException;

public class Introspector {
    /**
     * The class whose methods are looked up.
     */
    private Class type;
    /**
     * The one instance every invocation targets, so state set by one call is seen by the next.
     */
    private Object instance;
    /**
     * Names of all public methods, inherited ones included; overloaded names appear once per
     * overload.
     */
    private List<String> methods;
    
    public Introspector(Class classe) throws ReflectionException {
        type = classe;
        
        try {
            // Requires an accessible no-argument constructor; a class without one fails here with
            // `InstantiationException`.
            instance = classe.newInstance();
        } catch (InstantiationException ex) {
            throw new ReflectionException(ex,
                    "Class instantiation error");
        } catch (IllegalAccessException ex) {
            throw new ReflectionException(ex,
                    "Default class constructor is not accesible");
        }
        
        methods = new ArrayList<String>();
        Method[] _methods = classe.getMethods();
        for (Method method : _methods) {
            methods.add(method.getName());
        }
    }
    
    public Object getObject() {
        return instance;
    }
    
    /**
     * Returns the internal list itself, not a copy.
     */
    public List<String> getMethods() {
        return methods;
    }
    
    /**
     * The lookup needs an exact type match. `invoke("add", 5)` boxes 5 to `Integer` and finds only
     * `add(Integer)`, not `add(int)` or `add(Number)`. With no arguments, `getMethod` receives
     * null and looks for a no-argument method.
     */
    public Object invoke(String method, Object... arguments)
    throws ReflectionException {
        Object result = null;
        
        Class<?>[] parameters
                = (arguments == null ? null : new Class<?>[arguments.length]);
        Object[] values
                = (arguments == null ? null : new Object[arguments.length]);
        
        if (parameters != null) {
            for (int counter = 0; counter < arguments.length; counter ++) {
                Object object = arguments[counter];
                // A null argument has no runtime class to match against, so it is rejected before
                // lookup.
                if (object == null) {
                    throw new ReflectionException(new NullPointerException("Argument of the targered operation is null"));
                }
                // Array arguments are cast to `Object[]`, so an array of primitives such as
                // `int[]` fails with `ClassCastException`.
                if (object.getClass().isArray()) {
                    values[counter] = (Object[])object;
                    parameters[counter] = values[counter].getClass();
                } else {
                    values[counter] = object;
                    parameters[counter] = object.getClass();
                }
                 
            }
        }
        
        Method m = null;
        try {
            m = type.getMethod(method, parameters);
        } catch (NoSuchMethodException ex) {
            throw new ReflectionException(ex,
                    "Method '" + method + " is not declared on the class");
        }
        
        try {
            result = m.invoke(instance, values);
        } catch (InvocationTargetException ex) {
            throw new ReflectionException(ex,
                    "The targered instance is not accesible");
        } catch (IllegalAccessException ex) {
            throw new ReflectionException(ex,
                    "Illegal access to the class contents during invocation");
        } catch (IllegalArgumentException ex) {
            throw new ReflectionException(ex,
                    "Illegal passing of argument to the operation invocation");
        } catch (NullPointerException ex) {
            throw new ReflectionException(ex, 
                    "Null argument assigned during the operation invocation");
        } catch (ExceptionInInitializerError ex) {
            throw new ReflectionException((Exception)ex.getException(),
                    "Initializer exception.");
        }
        return result;
    }
    
    /**
     * Passes a null array to the varargs overload, which then looks up and calls the no-argument
     * method.
     */
    public Object invoke(String method) throws ReflectionException {
        Object[] arguments = null;
        return invoke(method, arguments);
    }
    
    /**
     * Passes each argument through in order, and a list is converted into a URL array handed over
     * as one array argument.
     */
    public Object invoke2(String method, Object... arguments)
    throws ReflectionException {
        Object result = null;
        
        Class<?>[] parameters
                = (arguments == null ? null : new Class<?>[arguments.length]);
        Object[] values
                = (arguments == null ? null : new Object[arguments.length]);
        
        if (parameters != null) {
            for (int counter = 0; counter < arguments.length; counter ++) {
                Object object = arguments[counter];    
                
                // The list elements are copied into a `URL[]`, so the target parameter type is
                // `URL[]`; a non-URL element causes `ArrayStoreException`.
                if (object instanceof List) {
                    List list = (List)object;
                    Object[] urls = list.toArray(new URL[list.size()]);
                    parameters[counter] = urls.getClass();
                    // The array is stored as one element so invoke receives it as a single
                    // parameter instead of spreading it.
                    values[counter] = urls;
                } else if (object.getClass().isArray()) {
                    // Other arrays pass through unchanged, and their own array class becomes the
                    // parameter type.
                    Object[] array = (Object[])object;
                    parameters[counter] = array.getClass();
                    values[counter] = array;
                } else {
                    // A single plain argument is cast to URL, so a value that is not a
                    // URL fails the cast.
                    values[counter] = (URL)object;
                    // The parameter type is the argument's runtime class, which is `URL` after the
                    // cast succeeds.
                    parameters[counter] = object.getClass();
                }
            }
        }
        
        Method m = null;
        try {
            // Matching is exact, as in `invoke`. Passing a `List` finds only a method declared
            // with a `URL[]` parameter in that position.
            m = type.getMethod(method, parameters);
        } catch (NoSuchMethodException ex) {
            throw new ReflectionException(ex,
                    "Method '" + method + "is not declared on the class");
        }
        
        try {
            // Every argument, including a converted list, is passed as one element of `values`.
            result = m.invoke(instance, values);
        } catch (InvocationTargetException ex) {
            throw new ReflectionException(ex,
                    "The targered instance is not accesible");
        } catch (IllegalAccessException ex) {
            throw new ReflectionException(ex,
                    "Illegal access to the class contents during invocation");
        } catch (IllegalArgumentException ex) {
            throw new ReflectionException(ex,
                    "Illegal passing of argument to the operation invocation");
        } catch (NullPointerException ex) {
            throw new ReflectionException(ex,
                    "Null argument assigned during the operation invocation");
        } catch (ExceptionInInitializerError ex) {
            throw new ReflectionException((Exception)ex.getException(),
                    "Initializer exception.");
        }
        return result;
    }
}
