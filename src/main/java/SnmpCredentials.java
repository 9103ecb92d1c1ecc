/**
 * Holds version type and community strings.
 */
public class SnmpCredentials {

	/**
	 * All three fields start as empty strings, so the getters return empty rather than null until
	 * a setter stores another value.
	 */
	private String version = "";
	private String community = "";
	private String writeCommunity = "";
	
	public String getVersion() {
		return version;
	}
	/**
	 * The version text is stored as given; nothing here checks it against supported versions.
	 */
	public void setVersion(String version) {
		this.version = version;
	}
	public String getCommunity() {
		if(community.isEmpty()){
			community="";
		}
		return community;
	}
	public void setCommunity(String community) {
		this.community = community;
	}
	public String getWriteCommunity() {
		if(writeCommunity.isEmpty()) {
			writeCommunity = "";
		}
		return writeCommunity;
	}
	public void setWriteCommunity(String writeCommunity) {
		this.writeCommunity = writeCommunity;
	}
}
