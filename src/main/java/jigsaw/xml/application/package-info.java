/**
 * Sets the package namespace and makes local elements namespace-qualified.
 */
@XmlSchema(namespace = "http://jigsaw/xml/application", elementFormDefault = XmlNsForm.QUALIFIED)
package jigsaw.xml.application;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
