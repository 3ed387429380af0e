/*
 * Presents a generated VariableType through the Variable interface and converts whole environments
 * in both directions. toVariables wraps each VariableType of an EnvironmentType in an adapter, and
 * toEnvironmentType copies a list of Variables into a new EnvironmentType. JAXBPlatform and
 * JAXBProfile use this pair for their shared and bound environments. The category is the only
 * field that is converted: it is stored as a literal and matched without regard to case when read
 * back.
 */
package jigsaw.databinding.jaxb;

import java.util.ArrayList;
import java.util.List;

import jigsaw.databinding.types.Category;
import jigsaw.databinding.types.Variable;
import jigsaw.xml.application.EnvironmentType;
import jigsaw.xml.application.VariableType;

/**
 * Adapter between the Variable interface and the JAXB VariableType; the category is stored as one
 * of the Variable.CATEGORY_ literals.
 */
class JAXBVariable implements Variable {

    private final VariableType adapteeVariable;

    JAXBVariable(VariableType adapteeVariable) {
        this.adapteeVariable = adapteeVariable;
    }

    public JAXBVariable(Variable variable) {
        adapteeVariable = new VariableType();
        if (variable == null) {
            return;
        }
        adapteeVariable.setName(variable.getName());
        adapteeVariable.setValue(variable.getValue());
        setCategory(variable.getCategory());
    }

    VariableType getVariableType() {
        return adapteeVariable;
    }

    /**
     * Adapters over the variables of an environment; an absent environment gives an empty list.
     */
    static List<Variable> toVariables(EnvironmentType environment) {
        List<Variable> variables = new ArrayList<>();
        if (environment != null) {
            for (VariableType variable : environment.getVariable()) {
                // These adapters share the stored VariableType objects, so setters on a returned
                // Variable change the environment in place.
                variables.add(new JAXBVariable(variable));
            }
        }
        return variables;
    }

    /**
     * A new environment holding copies of the given variables; no variables give no environment.
     */
    static EnvironmentType toEnvironmentType(List<Variable> variables) {
        // A null or empty list yields null rather than an empty EnvironmentType. toVariables reads
        // either form back as an empty list, so the round trip gives the same result.
        if (variables == null || variables.isEmpty()) {
            return null;
        }
        EnvironmentType environment = new EnvironmentType();
        for (Variable variable : variables) {
            // Copies each variable; a null entry becomes a VariableType with no fields set.
            environment.getVariable().add(new JAXBVariable(variable).getVariableType());
        }
        return environment;
    }

    @Override
    public String getName() {
        return adapteeVariable.getName();
    }

    @Override
    public String getValue() {
        return adapteeVariable.getValue();
    }

    /**
     * Unknown or missing category strings give null.
     */
    @Override
    public Category getCategory() {
        String category = adapteeVariable.getCategory();
        // Calling equalsIgnoreCase on the constant lets a null stored category fall through to
        // null instead of throwing. It also lets literals that differ only in case match.
        if (CATEGORY_INFRASTRUCTURE.equalsIgnoreCase(category)) {
            return Category.INFRASTRUCTURE;
        } else if (CATEGORY_JIGSAW.equalsIgnoreCase(category)) {
            return Category.JIGSAW;
        } else if (CATEGORY_SYSTEM.equalsIgnoreCase(category)) {
            return Category.SYSTEM;
        }
        return null;
    }

    @Override
    public void setName(String name) {
        adapteeVariable.setName(name);
    }

    @Override
    public void setValue(String value) {
        adapteeVariable.setValue(value);
    }

    @Override
    public void setCategory(Category category) {
        if (category == null) {
            adapteeVariable.setCategory(null);
            return;
        }
        switch (category) {
            case INFRASTRUCTURE:
                adapteeVariable.setCategory(CATEGORY_INFRASTRUCTURE);
                break;
            case JIGSAW:
                adapteeVariable.setCategory(CATEGORY_JIGSAW);
                break;
            case SYSTEM:
                adapteeVariable.setCategory(CATEGORY_SYSTEM);
                break;
        }
    }
}
