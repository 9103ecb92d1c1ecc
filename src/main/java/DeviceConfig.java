/**
 * Connection settings, SNMP credentials and chassis of a network device.
 */

public class DeviceConfig {
	
	/**
	 * Target address; it has no default, so the no-argument constructor leaves it null until
	 * setIpAddress runs.
	 */
	private String ipAddress;
	/**
	 * The port is kept as a string and defaults to the standard SNMP agent port unless a
	 * constructor or setPort replaces it.
	 */
	private String port   = "161";
	private int retryCount = 1;
	private int timeout    = 60;
	/**
	 * The configuration processor overwrites this default with its own interval setting.
	 */
	private long collectionInterval   = 240L;
	public SnmpCredentials credentials;
	private String chassis;

	public DeviceConfig () {
		
	}
	
	public DeviceConfig (String ipAddress) {
		this.ipAddress = ipAddress;
	}
	
	public DeviceConfig ( String ipAddress, String port) {
		// Chains to set the address first, then replaces the default port.
		this (ipAddress);
		this.port = port;
	}
	
	public DeviceConfig (String ipAddress, String port, long collectionInterval) {
		this.ipAddress = ipAddress;
		this.port = port;
		this.collectionInterval = collectionInterval;
	}
	
	public int getTimeOut() {
		return timeout;
	}
	public void setTimeOut(int timeout) {
		this.timeout = timeout;
	}
	public int getRetryCount() {
		return retryCount;
	}
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	public String getIpAddress() {
		return ipAddress;
	}
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}

	public long getCollectionInterval() {
		return collectionInterval;
	}

	public void setCollectionInterval(long collectionInterval) {
		this.collectionInterval = collectionInterval;
	}

	public void setCredentials(SnmpCredentials credentials) {
		this.credentials = credentials;
	}
	
	/**
	 * When no credentials were set, this returns a fresh empty instance that is not stored, so
	 * changes made to it do not reach this config.
	 */
	public SnmpCredentials getCredentials() {
		if (credentials == null) {
			return new SnmpCredentials();
		}
		return credentials;
	}

	public String getChassis() {
		return chassis;
	}

	public void setChassis(String chassis) {
		this.chassis  = chassis;
	}	
}
