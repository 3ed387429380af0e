/*
 * JigsawInformant.getImplementationType returns one of these data-binding kinds, or null.
 */
package jigsaw.information;

public enum Databinding {
  JAXB, XMLBEANS;
}
