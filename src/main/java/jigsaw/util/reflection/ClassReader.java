/*
 * Parses a compiled class file with Apache BCEL and exposes the class and package names it
 * declares. Parsing happens entirely in the constructor, so the getters only read the parsed
 * `JavaClass`. Parse and I/O failures are wrapped in `javax.management.ReflectionException` with a
 * message telling them apart.
 */
package jigsaw.util.reflection;

import java.io.File;
import java.io.IOException;

import javax.management.ReflectionException;

import org.apache.bcel.classfile.ClassFormatException;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.JavaClass;

public class ClassReader {
    /**
     * Set once by the constructor; a successfully built reader always holds a parsed class.
     */
    private JavaClass c = null;
    
    public ClassReader(File file) throws ReflectionException {
        ClassParser parser = null;
        try {
            // `ClassParser` reads the file from the canonical path when `parse` is called.
            parser = new ClassParser(file.getCanonicalPath());
            if (parser != null) {
                c = parser.parse();
            }
        } catch (ClassFormatException ex) {
            throw new ReflectionException(ex,
                    "Cannot parse the class implemented into the File");
        } catch (IOException ex) {
            throw new ReflectionException(ex,
                    "Cannot access the bytecode File");
        }
    }
    
    public String getClassName() {
        // Fully qualified name, such as "a.b.C", as read from the bytecode.
        return c.getClassName();
    }
    
    /**
     * Package part of the class name, empty for a class in the default package.
     */
    public String getPackageName() {
        return c.getPackageName();
    }
 }
