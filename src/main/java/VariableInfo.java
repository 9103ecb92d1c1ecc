/*
 * Describes one SNMP variable: its OID, value, syntax and display metadata such as name, units and
 * collection mode. It extends VariableBinding but also wraps its own binding, and copies the OID
 * and value from that binding at construction. init fills in name, display name and units by
 * looking up a matching definition through SnmpDataCollector.
 */
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * Keeps the meta data of an SNMP variable.
 */

public class VariableInfo extends VariableBinding {

	private static final long serialVersionUID = 1L;
	private String syntax = "";
	private OID oid;
	private String oidString = "";
	private Variable variable;
	private String type;
	private String name = "";
	private String displayName = "";
	private String units = "";
	private String range ;
	private String mode;
	private String[] supportedVersions = { "v1", "v2c"};
	private String version = supportedVersions[0];
	private VariableBinding binding = new VariableBinding();

	public VariableInfo() {	}

	/**
	 * Leaves oidString and syntax empty, so getOID returns an empty string for objects built this
	 * way.
	 */
	public VariableInfo(String oid) {

		binding = new VariableBinding(new OID(oid));
		this.oid = binding.getOid(); 
		variable = binding.getVariable();		
	}

	public VariableInfo(VariableBinding vb) {

		binding = vb;
		oid = binding.getOid(); 
		oidString = binding.getOid().toString();
		variable = binding.getVariable();
		// The syntax is captured once here; getSyntaxString reads it from the binding on each
		// call.
		syntax = variable.getSyntaxString();
	}

	public String getOID() {
		return oidString;
	}

	public void setOID(String oidString){
		this.oidString = oidString;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	/**
	 * Matches v1 or v2c ignoring case and stores the lower-case form; any other value keeps the
	 * current version, which is v1 by default.
	 */
	public void setVersion(String version) {
		for(String str : supportedVersions) {
			if(version.equalsIgnoreCase(str)) {
				this.version = str.toLowerCase();
				return;
			}
		}
	}

	public String getVersion() {
		return version;
	}

	public String getCollectionType() {
		return mode;
	}

	/**
	 * valueOf is case-sensitive, so mode must be exactly scalar, walk or none; any other name
	 * throws IllegalArgumentException.
	 */
	public void setCollectionType(String mode) {
		for(CollectionType type : CollectionType.values()){
			if(type.equals(CollectionType.valueOf(mode))){

				this.mode = mode;
				return;
			}
		}
		this.mode = CollectionType.scalar.toString();
	}

	public String getSyntaxString() {
		return binding.getVariable().getSyntaxString();
	}

	@Override
	public Variable getVariable () {
		return variable;
	}


	public void init(CollectionType type, SnmpDataCollector session){
		String oidIdx = "";
		if(type.equals(CollectionType.scalar)){

			oidIdx = oidString;
		}else if(type.equals(CollectionType.walk)){

			oidIdx = oidString.substring(0,oidString.lastIndexOf("."));
		}
		VariableInfo varInfo = session.getVariableByOid(oidIdx);
		// Without a match, the metadata stays as it was.
		if(varInfo != null){

			name = varInfo.getName();
			displayName = varInfo.getDisplayName();
			units = varInfo.getUnits();
		}
	}
}
