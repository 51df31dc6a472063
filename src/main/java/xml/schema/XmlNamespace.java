/*
 * Describes a namespace by its URI, prefix and name, together with its SchemaDefinition.
 */
package xml.schema;

import definition.SchemaDefinition;

public interface XmlNamespace {

    String getUri();

    SchemaDefinition getSchema();

    String getNamespace();

    String getPrefix();

}
