/*
 * Checks that a UCP device answers SNMP and matches the chosen chassis model, and maps models to
 * chassis OIDs. testConnection2 validates its inputs, opens a UDP SNMP session and sends one GET
 * for the model's chassis OID. Each failure it handles is appended to the caller's buffer as a
 * red, underlined HTML paragraph, and the method returns false. chassisOidFor supplies that OID
 * and is also used by the configuration processor.
 */
import com.cs.core.i18n.AppMessages;

import java.io.IOException;
import java.util.Locale;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class UcpConnectionUtil {

	/**
	 * 
	 * This methods tests the connection between the configuration wizard and
	 * the device.
	 * 
	 */
	public static boolean testConnection2(String customerName, String ipAddress, String port, String chassisModel, 
			String snmpVersion, String communityString, StringBuilder retHtmlMessage, Locale locale) {

		Snmp snmp =null;
		try {

			// Clears the caller's buffer so it holds only this call's message.
			retHtmlMessage.setLength(0);

			// The SNMP version is not among the required fields; it is passed through unchecked.
			if (StringUtils.isEmpty(customerName) || StringUtils.isEmpty(ipAddress)
					|| StringUtils.isEmpty(port) || StringUtils.isEmpty(chassisModel)
					|| StringUtils.isEmpty(communityString)) {

				Logger.error(LogContext.UCP,"The input parameters to method " +
						"UcpConnectionUtil::testConnection() are empty.");
				retHtmlMessage.append("<p style='color:red'><u>" + AppMessages.get(locale, "UCPE_UNABLE_TO_CONNECT_NETWORK_DEVICE") +"</u></p>");
				return false;
			}

			DeviceConfig config = new DeviceConfig(ipAddress, port);
			SnmpCredentials credentials = new SnmpCredentials();
			credentials.setVersion(snmpVersion);
			credentials.setCommunity(communityString);
			config.setCredentials(credentials);

			Logger.debug(LogContext.UCP, "UcpConnectionUtil : testConnection - Initiating the test connection for %s", ipAddress);

			TransportMapping transport = new DefaultUdpTransportMapping();
			USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
			usm.setEngineDiscoveryEnabled(true);
			snmp = new Snmp(transport);
			// Registers the security model in the SecurityModels singleton, which is shared by the
			// whole JVM rather than by this session.
			SecurityModels.getInstance().addSecurityModel(usm);

			// listen starts the transport so the reply to the GET can be received.
			snmp.listen();


			String chassisOid = chassisOidFor(chassisModel);
			if(StringUtils.isEmpty(chassisOid)) {

				retHtmlMessage.append("<p style='color:red'><u>" + AppMessages.get(locale, "UCPE_CHASSIS_OID_NOT_FOUND_FOR_MODEL<COL>_%s", chassisModel) +"</u></p>");
				return false;
			}

			OID oid = new OID(chassisOid);
			VariableBinding vba = new VariableBinding(oid);
			PDU pdu = new PDU();
			pdu.add(vba);
			pdu.setType(PDU.GET);
			// Target settings come from SnmpDataCollector.configureTarget, the same helper the
			// collector uses.
			ResponseEvent event = snmp.send(pdu, new SnmpDataCollector().configureTarget(config));

			// A null event or response means no reply arrived before the timeout and retries ran
			// out.
			if(event == null ||  event.getResponse() == null) {
				Logger.error("UcpConnectionUtil : testConnection - Request timed out");
				retHtmlMessage.append("<p style='color:red'><u>" + AppMessages.get(locale, "UCPE_UNABLE_TO_CONNECT_NETWORK_DEVICE_<COL>_%s", ipAddress) +"</u></p>");
				return false;
			}

			Variable chassisVar = event.getResponse().getVariable(oid);
			if (chassisVar == null) {

				retHtmlMessage.append("<p style='color:red'><u>" + AppMessages.get(locale, "UCPE_UNABLE_TO_GET_RESPONSE_FROM_NETWORK_DEVICE_<COL>_%s", ipAddress) +"</u></p>");
				return false;
			} else {

				// The value is lower-cased so the checks below match noSuchObject and
				// noSuchInstance in any case; for example, a reply rendered as noSuchObject fails
				// with the model-not-found message.
				String value = chassisVar.toString().trim().toLowerCase();
				/*
				 * Chassis model entered by user does not exist on the 
				 * network device pointed by IP address
				 */

				if(value.contains("nosuchobject") || value.contains("nosuchinstance") || value.equalsIgnoreCase("null")) {
					retHtmlMessage.append("<p style='color:red'><u>" + AppMessages.get(locale, "UCPE_CHASSIS_MODEL_%S_NOT_FOUND_<COL>", chassisModel) +"</u></p>");
					return false;
				}
				Logger.info(LogContext.UCP, "Successfully connected to UCP Network device with IP [%s] and chassi ID [%s]", ipAddress, value);					
			}


		} catch(Exception e) {

			Logger.trace(e, "UcpConnectionUtil :testConnection -  Got exception for UCP probe: [%s].",ipAddress );
			retHtmlMessage.append("<p style='color:red'><u>" + AppMessages.get(locale, "UCPE_UNABLE_TO_CONNECT_NETWORK_DEVICE_<COL>_%s", ipAddress) +"</u></p>");
			return false;
		} finally {
			try {
				// Closing runs on every path, including the early returns, and a close failure is
				// only logged.
				if(snmp != null) snmp.close();
			} catch(IOException e) {
				Logger.trace(e, "UcpConnectionUtil :testConnection -  Got exception closing the session for [%s].", ipAddress);
			}
		}
		return true;
	}
	
	/**
	 * Matches the model case-insensitively, so cb500 and CB500 give the same OID; unknown models
	 * give an empty string, and a null model throws NullPointerException.
	 */
	public static String chassisOidFor(String chassisModel) {
		
		if(chassisModel.equalsIgnoreCase(UcpConstants.MODEL_CB500)){
			
			return UcpConstants.CB500_CHASSIS_OID;
			
		}else if(chassisModel.equalsIgnoreCase(UcpConstants.MODEL_CB2000)){
			
			return UcpConstants.CB2000_CHASSIS_OID;
			
		}
		return "";
	}


	/**
	 * Runs one test connection with fixed sample inputs, takes the address and port from system
	 * properties when they are set, and prints the resulting message.
	 */
	public static void main (String[] args) {
		
		System.setProperty("app.home", "E:\\MARS\\ReStructure\\debug\\devuser\\app\\deploy");
		System.out.println(System.getProperty("app.home"));
		StringBuilder sb = new StringBuilder();
		UcpConnectionUtil.testConnection2("abc", System.getProperty("IPAddress", "172.19.35.10"), System.getProperty("PortNumber", "161"), "CB500", "v2c", "public", sb, new Locale("en-us"));
		System.out.println("output=" + sb.toString());
		
	}
}
