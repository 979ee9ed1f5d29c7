package ntut.csie.jcis.builder.core.internal.support.filter.xml;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the ntut.csie.jcis.builder.core.internal.support.filter.xml
 * package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _Builders_QNAME = new QName(
    		"xml.filter.resource.jcis.csie.ntut", "Builders");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: ntut.csie.jcis.builder.core.internal.support.filter.xml
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Path }
     * 
     */
    public Path createPath() {
        return new Path();
    }

    /**
     * Create an instance of {@link Builders }
     * 
     */
    public Builders createBuilders() {
        return new Builders();
    }

    /**
     * Create an instance of {@link Builder }
     * 
     */
    public Builder createBuilder() {
        return new Builder();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Builders }
     * {@code >}
     * 
     */
    @XmlElementDecl(namespace = "xml.filter.resource.jcis.csie.ntut", name = "Builders")
    public JAXBElement<Builders> createBuilders(Builders value) {
        // A null scope makes this a global element, valid as a document root.
        return new JAXBElement<Builders>(_Builders_QNAME, Builders.class, null,
                value);
    }
}
