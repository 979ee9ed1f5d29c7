/**
 * Binds all filter XML classes to one namespace, with elements namespace-qualified.
 */
@XmlSchema(namespace = "xml.filter.resource.jcis.csie.ntut", elementFormDefault = XmlNsForm.QUALIFIED)
package ntut.csie.jcis.builder.core.internal.support.filter.xml;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
