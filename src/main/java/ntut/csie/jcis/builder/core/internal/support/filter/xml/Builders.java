/*
 * JAXB binding for the Builders root content, holding the Builder elements in document order.
 */
package ntut.csie.jcis.builder.core.internal.support.filter.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Builders", propOrder = {
    "builder"
})
public class Builders {

    @XmlElement(name = "Builder")
    protected List<Builder> builder;

    // The list is created lazily and returned live; the exporter and the parser both read and
    // append through it.
    public List<Builder> getBuilder() {
        if (builder == null) {
            builder = new ArrayList<Builder>();
        }
        return this.builder;
    }

}
