/*
 * JAXB binding for one Builder element, with a name attribute and an ordered list of nested Path
 * elements, mapped directly through its fields.
 */
package ntut.csie.jcis.builder.core.internal.support.filter.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Builder", propOrder = {
    "path"
})
public class Builder {

    @XmlElement(name = "Path")
    protected List<Path> path;
    @XmlAttribute
    protected String name;

    // Creates the list on first use and returns the live list, so callers add paths by adding to
    // it.
    public List<Path> getPath() {
        if (path == null) {
        	path = new ArrayList<Path>();        	
        }
        return this.path;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

}
