/**
 * Holds the keys for the version and chassis model settings, the two supported model names, and
 * the chassis OID that chassisOidFor returns for each model.
 */
public class UcpConstants {

	public static final String PROBE_TYPE = "UCP";
	public static final String SNMP_VERSION_KEY = "SNMPVersion";
	public static final String CHASSIS_MODEL_KEY  = "ChassisModel";
	public static final String CB500_CHASSIS_OID = "1.3.6.1.4.1.116.5.52.1.1.1.5.0";
	public static final String CB2000_CHASSIS_OID = "1.3.6.1.4.1.116.5.39.1.10.3.0";
	public static final String MODEL_CB500 = "CB500";
	public static final String MODEL_CB2000 = "CB2000";
	
	
}
