/*
 * Adapts the generated ArgumentType to the Argument interface. The hookup, type and mapper enums
 * are stored as lowercase strings, except URI, which stays in capitals, and are translated back on
 * read. Content and nesting are handed to JAXBContent and JAXBNesting, which supply their own
 * generated elements. The copying constructor and the enum setters use the same string table as
 * the getters, so a value written through this class reads back as the same constant.
 */
package jigsaw.databinding.jaxb;

import jigsaw.databinding.types.Argument;
import jigsaw.databinding.types.Content;
import jigsaw.databinding.types.Hookup;
import jigsaw.databinding.types.Mapper;
import jigsaw.databinding.types.Nesting;
import jigsaw.databinding.types.Type;
import jigsaw.xml.application.ArgumentType;

class JAXBArgument implements Argument {

    /**
     * The one element all accessors share; getArgumentType hands it to JAXBApplication so it can
     * be placed in an ArgumentsType list.
     */
    private ArgumentType adapteeArgument;

    /**
     * Shares the given element without copying, so setters here change the caller's tree.
     */
    JAXBArgument(ArgumentType adapteeArgument) {

        this.adapteeArgument = adapteeArgument;

    }

    public JAXBArgument(Argument argument) {

        // Always a new element, so copying from another JAXBArgument yields an independent tree.
        adapteeArgument = new ArgumentType();

        // With a null source the element stays empty, with none of the strings, content, nesting
        // or flags set.
        if (argument == null) {

            return;

        }

        adapteeArgument.setLabel(argument.getLabel());
        adapteeArgument.setOption(argument.getOption());
        adapteeArgument.setHint(argument.getHint());

        // Handle JAX-B content
        JAXBContent jaxbContent = new JAXBContent(argument.getContent());
        // A null content from the source still produces an empty ContentType here, because
        // JAXBContent turns null into a new empty element.
        adapteeArgument.setContent(jaxbContent.getContentType());

        // Handle JAX-B nesting
        JAXBNesting jaxbNesting = new JAXBNesting(argument.getNesting());
        adapteeArgument.setNesting(jaxbNesting.getNestingType());

        adapteeArgument.setIdentifier(argument.getIdentifier());

        // Enumerates
        switch (argument.getHookup()) {

            // The source's hookup must not be null, since a switch on a null enum throws
            // NullPointerException. Any constant without a case here leaves the hookup string
            // unset.
            case CONSTANT:

                adapteeArgument.setHookup("constant");

                break;

            case INPUT:

                adapteeArgument.setHookup("input");

                break;

            case OUTPUT:

                adapteeArgument.setHookup("output");

                break;

        }

        // Enumerates
        switch (argument.getType()) {

            case BOOLEAN:

                adapteeArgument.setType("boolean");

                break;

            case DOUBLE:

                adapteeArgument.setType("double");

                break;

            case INTEGER:

                adapteeArgument.setType("integer");

                break;

            case STRING:

                adapteeArgument.setType("string");

                break;

            case URI:

                // URI is the only value stored in capitals, and getType compares against the same
                // spelling, so the two places must change together.
                adapteeArgument.setType("URI");

                break;

        }

        // Enumerates
        switch (argument.getMapper()) {

            case ARCHIVE:

                adapteeArgument.setMapper("archive");

                break;

            case CONSOLE:

                adapteeArgument.setMapper("console");

                break;

            case FILESYSTEM:

                adapteeArgument.setMapper("filesystem");

                break;

            case REGEXP:

                adapteeArgument.setMapper("regexp");

                break;

        }

        adapteeArgument.setImplicitness(argument.isImplicit());
        adapteeArgument.setSpace(argument.isSpace());

    }

    ArgumentType getArgumentType() {

        return adapteeArgument;

    }

    @Override
    public String getLabel() {

        return adapteeArgument.getLabel();

    }

    @Override
    public String getOption() {

        return adapteeArgument.getOption();

    }

    @Override
    public String getHint() {

        return adapteeArgument.getHint();

    }

    @Override
    public Content getContent() {

        Content content;

        // Builds a new JAXBContent around the stored ContentType on each call, so edits through
        // the result change this argument's content.
        JAXBContent jaxbContent = new JAXBContent(adapteeArgument.getContent());

        content = jaxbContent;

        return content;

    }

    @Override
    public Nesting getNesting() {

        Nesting nesting;

        // Like getContent, this wraps the stored element in a new adapter on each call rather than
        // caching one.
        JAXBNesting jaxbNesting = new JAXBNesting(adapteeArgument.getNesting());

        nesting = jaxbNesting;

        return nesting;

    }

    @Override
    public String getIdentifier() {

        return adapteeArgument.getIdentifier();

    }

    @Override
    public Hookup getHookup() {

        // Matching is case-sensitive, and the result is null when the stored string matches none
        // of the three names: "input" gives INPUT, but "Input" gives null.
        Hookup hookup = null;

        if (adapteeArgument.getHookup().equals("constant")) {

            hookup = Hookup.CONSTANT;

        } else if (adapteeArgument.getHookup().equals("input")) {

            hookup = Hookup.INPUT;

        } else if (adapteeArgument.getHookup().equals("output")) {

            hookup = Hookup.OUTPUT;

        }

        return hookup;

    }

    @Override
    public Type getType() {

        // Same lookup as getHookup: for example "URI" gives Type.URI, while "uri" gives null.
        Type type = null;

        if (adapteeArgument.getType().equals("boolean")) {

            type = Type.BOOLEAN;

        } else if (adapteeArgument.getType().equals("double")) {

            type = Type.DOUBLE;

        } else if (adapteeArgument.getType().equals("integer")) {

            type = Type.INTEGER;

        } else if (adapteeArgument.getType().equals("string")) {

            type = Type.STRING;

        } else if (adapteeArgument.getType().equals("URI")) {

            type = Type.URI;

        }

        return type;

    }

    @Override
    public Mapper getMapper() {

        // Returns null for any string outside the four mapper names.
        Mapper mapper = null;

        if (adapteeArgument.getMapper().equals("archive")) {

            mapper = Mapper.ARCHIVE;

        } else if (adapteeArgument.getMapper().equals("console")) {

            mapper = Mapper.CONSOLE;

        } else if (adapteeArgument.getMapper().equals("filesystem")) {

            mapper = Mapper.FILESYSTEM;

        } else if (adapteeArgument.getMapper().equals("regexp")) {

            mapper = Mapper.REGEXP;

        }

        return mapper;

    }

    @Override
    public boolean isImplicit() {

        return adapteeArgument.isImplicitness();

    }

    @Override
    public boolean isSpace() {

        return adapteeArgument.isSpace();

    }

    @Override
    public void setLabel(String label) {

        adapteeArgument.setLabel(label);

    }

    @Override
    public void setOption(String option) {

        adapteeArgument.setOption(option);

    }

    @Override
    public void setHint(String hint) {

        adapteeArgument.setHint(hint);

    }

    @Override
    public void setContent(Content content) {

        // Copies the given content into a new ContentType and replaces the stored one, so later
        // edits to the passed object are not seen. A null content clears it to an empty element.
        JAXBContent jaxbContent = new JAXBContent(content);

        adapteeArgument.setContent(jaxbContent.getContentType());

    }

    @Override
    public void setNesting(Nesting nesting) {

        JAXBNesting jaxbNesting = new JAXBNesting(nesting);

        adapteeArgument.setNesting(jaxbNesting.getNestingType());

    }

    @Override
    public void setHookup(Hookup hookup) {

        // Enumerates
        switch (hookup) {

            // A null hookup throws NullPointerException from the switch, and a constant with no
            // case leaves the previous string in place.
            case CONSTANT:

                adapteeArgument.setHookup("constant");

                break;

            case INPUT:

                adapteeArgument.setHookup("input");

                break;

            case OUTPUT:

                adapteeArgument.setHookup("output");

                break;

        }

    }

    @Override
    public void setType(Type type) {

        // Enumerates
        switch (type) {

            // Same table as the copying constructor; a null type throws NullPointerException.
            case BOOLEAN:

                adapteeArgument.setType("boolean");

                break;

            case DOUBLE:

                adapteeArgument.setType("double");

                break;

            case INTEGER:

                adapteeArgument.setType("integer");

                break;

            case STRING:

                adapteeArgument.setType("string");

                break;

            case URI:

                adapteeArgument.setType("URI");

                break;

        }

    }

    @Override
    public void setMapper(Mapper mapper) {

        // Enumerates
        switch (mapper) {

            // Same table as the copying constructor and getMapper; a null mapper throws
            // NullPointerException.
            case ARCHIVE:

                adapteeArgument.setMapper("archive");

                break;

            case CONSOLE:

                adapteeArgument.setMapper("console");

                break;

            case FILESYSTEM:

                adapteeArgument.setMapper("filesystem");

                break;

            case REGEXP:

                adapteeArgument.setMapper("regexp");

                break;

        }

    }

    @Override
    public void setImplicitness(boolean implicitness) {

        adapteeArgument.setImplicitness(implicitness);

    }

    @Override
    public void setSpace(boolean space) {

        adapteeArgument.setSpace(space);

    }

}
