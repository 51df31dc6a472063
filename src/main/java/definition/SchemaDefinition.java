package definition;

/**
 * The schema definition an XmlNamespace gives; nothing reads its members.
 */
public interface SchemaDefinition {
}
