package ntut.csie.jcis.builder.core.internal.support.filter.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One project-relative path listed for a builder; name is an attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Path")
public class Path {

    @XmlAttribute
    protected String name;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

}
