/*
 * Wraps a generated NestingType so that code written against the Nesting interface reads and
 * writes the XML-bound object directly. The package constructor adopts an existing NestingType, so
 * the setters change that shared object. The copy constructor builds a fresh NestingType from any
 * Nesting, and getNestingType hands that object back for marshalling.
 */
package jigsaw.databinding.jaxb;

import jigsaw.databinding.types.Nesting;
import jigsaw.xml.application.NestingType;

/**
 * Adapter between the Nesting interface and the JAXB NestingType.
 */
class JAXBNesting implements Nesting {

    /**
     * Every getter and setter forwards to this one object, so an adapter and its NestingType never
     * disagree.
     */
    private final NestingType adapteeNesting;

    JAXBNesting(NestingType adapteeNesting) {
        this.adapteeNesting = adapteeNesting;
    }

    /**
     * Copies the source into a new NestingType; a null source leaves every field unset.
     */
    public JAXBNesting(Nesting nesting) {
        // Created before the null check, so getNestingType returns an empty NestingType rather
        // than null even for a null source.
        adapteeNesting = new NestingType();
        if (nesting == null) {
            return;
        }
        adapteeNesting.setDimension(nesting.getDimension());
        adapteeNesting.setSeparator(nesting.getSeparator());
        adapteeNesting.setBeginCollection(nesting.getBeginCollection());
        adapteeNesting.setEndCollection(nesting.getEndCollection());
    }

    NestingType getNestingType() {
        return adapteeNesting;
    }

    @Override
    public int getDimension() {
        return adapteeNesting.getDimension();
    }

    @Override
    public String getSeparator() {
        return adapteeNesting.getSeparator();
    }

    @Override
    public String getBeginCollection() {
        return adapteeNesting.getBeginCollection();
    }

    @Override
    public String getEndCollection() {
        return adapteeNesting.getEndCollection();
    }

    @Override
    public void setDimension(int dimension) {
        adapteeNesting.setDimension(dimension);
    }

    @Override
    public void setSeparator(String separator) {
        adapteeNesting.setSeparator(separator);
    }

    @Override
    public void setBeginCollection(String beginCollection) {
        adapteeNesting.setBeginCollection(beginCollection);
    }

    @Override
    public void setEndCollection(String endCollection) {
        adapteeNesting.setEndCollection(endCollection);
    }
}
