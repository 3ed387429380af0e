/*
 * Splits a list of Variables into name-to-value maps by category. Each getter rescans the whole
 * list and returns a new HashMap, so changes to a returned map do not reach the list.
 */
package jigsaw.process;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jigsaw.databinding.types.Category;
import jigsaw.databinding.types.Variable;

public class EnvironmentProcessor {
    
    private List<Variable> environment;
    
    public EnvironmentProcessor(List<Variable> environment){
        this.environment = environment;
    }
    
    public Map<String, String> getJigsawProperties(){
        return getVariables(environment, Category.JIGSAW);
    }
    
    public Map<String, String> getInfrastructureAttributes(){
        return getVariables(environment, Category.INFRASTRUCTURE);
    }
    
    public Map<String, String> getSystemEnvironment(){
        return getVariables(environment, Category.SYSTEM);
    }
    
    static Map<String, String> getVariables(List<Variable> environment, Category category){
        Map<String, String> result = new HashMap<>();
        
        for (Variable variable : environment) {
            // A later variable with the same name replaces the value of an earlier one in the same
            // category.
            if(variable.getCategory() == category)
                result.put(variable.getName(), variable.getValue());
        }
        
        return result;
    }
}
