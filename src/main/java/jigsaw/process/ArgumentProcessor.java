/*
 * Turns one Argument into an ApplicationContainer. The no-argument convert registers the argument
 * as a sink with no value, while convert(Object) formats a value with the argument's nesting rules
 * and adds command-line parameters for it.
 */
package jigsaw.process;

import jigsaw.databinding.types.Argument;
import jigsaw.databinding.types.Nesting;

public class ArgumentProcessor {
    
    protected Argument argument;
        
    public ArgumentProcessor(Argument argument){ this.argument = argument; }
        
    public ApplicationContainer convert(){
        ApplicationContainer container = new ApplicationContainer();
        
        container.addSink(argument, null);
        
        return container;
    }
    
    public ApplicationContainer convert(Object parameter){
        ApplicationContainer container = new ApplicationContainer();
        
        Nesting nesting = argument.getNesting();
        String option = argument.getOption();
                                
        ArrayParser parser = new ArrayParser(nesting.getSeparator(), nesting.getBeginCollection(), nesting.getEndCollection());        
        String _parameter = parser.toString(parameter);
                
        // Implicit arguments add no parameters, so the container stays empty.
        if(!argument.isImplicit())
        {
            if(argument.isSpace())
            {
                if(!option.isEmpty()){ container.addParameter(option); }
                
                // With a space, the option and each whitespace-separated piece become separate
                // parameters: option "-n" and value "a b" give "-n", "a", "b"; without a space
                // they are joined, giving "-n5" for value 5.
                String[] parameters = _parameter.split("\\s");
                
                for (String __parameter : parameters) {
                    container.addParameter(__parameter);
                }
                
            }
            else
                container.addParameter(option.trim() + _parameter.trim());
                
        }
        
        return container;
    }
    
}
