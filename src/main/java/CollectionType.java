/**
 * Names how SNMP variables are gathered: scalar read, table walk, or none.
 */
public enum CollectionType {

	scalar, walk, none;
}
