/**
 * Maps each constant to a text key for a wizard field or setting; the verifier reads the site name
 * and IP address keys.
 */
public enum SnmpVersion {

	USERNAME("Username"),
	SITENAME("SiteName"),
	SNMP_VERSION("snmpVersion"),
	SNMP_VERSION_v1("v1"),
	SNMP_VERSION_v1v2c("v2c"),
	IPADDRESS("IPAddress"),
	COLLECTIONINTERVAL ("Interval"),
	SNMP_READ_COMMUNITY_STRING ("SNMPv1v2ReadString"),
	PORT ("Port"),
	TIMEOUT("Timeout"),		
	RETYCOUNT("RetryCount");	
	
	private String value;

	private String label;

	private SnmpVersion(String value) {

		this.value = value;
	}

	private SnmpVersion(String value, String label) {

		this.value = value;
		this.label = label;
	}

	public String getValue() {

		return value;
	}

	/**
	 * Every constant uses the one-argument constructor, so this returns null.
	 */
	public String getLabel() {
		return label;
	}

}
