/*
 * Collects a UCP device's configuration through SNMP for the probe framework. The constructor
 * rejects the probe when the address, port, chassis model, version or community settings are
 * empty. initialize then builds the SnmpDataCollector session and DeviceConfig that every later
 * call shares. collect confirms the device by reading the model's chassis OID, runs index,
 * configuration and event collection on the session, and turns the nested results into resources,
 * configurations, relations and events; postCollect clears the session.
 */
import com.cs.core.probe.conf.ProbeConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * In order to collect conf data. This class calls the methods from the
 * SnmpDataCollector class and gives the device information as input and gets
 * the device configuration based on the configuration information provided.
 * 
 */

public class UcpConfigurationProcessor extends UcpCollectorBase {

	private SnmpDataCollector session = null;
	private DeviceConfig config = null;
	/**
	 * These settings are read as the object is built, after the superclass constructor returns, so
	 * the constructor's checks below already see them.
	 */
	private String ipAddress = PerfConfig.getPerfConfigVal("IPAddress", null);
	private String port = PerfConfig.getPerfConfigVal("PortNumber", null);
	private String version = PerfConfig.getPerfConfigVal(UcpConstants.SNMP_VERSION_KEY, null);
	private String community = PerfConfig.getPerfConfigVal("CommunityString", null);
	private String chassisModel = PerfConfig.getPerfConfigVal(UcpConstants.CHASSIS_MODEL_KEY, null);
	

	protected void initialize() {

		session = new SnmpDataCollector();
		config = new DeviceConfig(ipAddress,port);
		SnmpCredentials credentials = new SnmpCredentials();
		credentials.setVersion(version);
		credentials.setCommunity(community);
		config.setCredentials(credentials);
		// The interval defaults to 14400 when unset; a non-numeric value makes Integer.valueOf
		// throw NumberFormatException out of initialize.
		config.setCollectionInterval(Integer.valueOf(PerfConfig.getPerfConfigVal("ucpProbe.configCollection.Interval.secs","14400")));     
		// The variables file depends on the chassis model; an unsupported model gives an empty
		// path.
		session.setProbeFilePath(getVariablesFilePath(chassisModel));
	}

	public UcpConfigurationProcessor(ProbeContext probeContext, ProbeConfig collector) throws InstantiationException {
		
		super(probeContext, collector);
		// All five settings must be non-empty; probeContext is checked only after the superclass
		// constructor has already received it.
		if(StringUtils.isEmpty(ipAddress) || StringUtils.isEmpty(port) || StringUtils.isEmpty(chassisModel) 
				|| StringUtils.isEmpty(version) || StringUtils.isEmpty(community) || probeContext == null){
			
			throw new InstantiationException("Incomplete UCP information, failed to instantiate configuration collection class");
		}
	}


	/**
	 * This Method used to collect the Configuration data of the device.
	 */

	protected void collect() {

		try {

			Snmp snmp = session.getSnmp();
			
			snmp.listen();
			String chassisOid = UcpConnectionUtil.chassisOidFor(chassisModel);
			if(StringUtils.isEmpty(chassisOid)) {
				Logger.error(LogContext.UCP, "Chassis OID not found for model [%s]", chassisModel);
				return;
			}
			OID oid = new OID(chassisOid);
			VariableBinding vba = new VariableBinding(oid);
			List<VariableInfo> vars = new ArrayList<>();
			vars.add(new VariableInfo(vba));
			PDU pdu = new PDU();
			session.createPDU(pdu,config, vars, "scalar");
			ResponseEvent event = snmp.send(pdu, session.configureTarget(config));

			// No event or no response means the device did not answer, so nothing is collected
			// this round.
			if (event == null || event.getResponse() == null) {
				Logger.error(LogContext.UCP, "UcpUtil : collect - Error in start conf data collection, unable to connect network device [%s]",ipAddress);
				return;
			}

			Variable chassisVar = event.getResponse().getVariable(oid);
			if(chassisVar == null) {
				Logger.error(LogContext.UCP, "UcpUtil : collect - Error in start conf data collection, invalid response for network device [%s]",ipAddress);
				return;
			} else {
				Logger.info(LogContext.UCP, "Successfully connected to UCP network device [%s] and chassis [%s]",ipAddress, chassisVar.toString().trim());
				// The trimmed chassis text is kept on config, which the later collection calls
				// receive, and is used in error logs.
				config.setChassis(chassisVar.toString().trim());		
			}

			//collect index data
			applyIndexMaps();
			//collect configuration and event data
			applyConfigurationMaps();
			applyEventMaps();
			// The collected values come back nested as outer key, then asset ID, then meta code to
			// value; null means there is nothing to report.
			HashMap<String, HashMap<String, HashMap<String, String>>> data = session.getConfigData(config);

			if(data == null){ return; }

			// For example, an asset with two meta codes becomes one resource with two
			// configurations, plus one relation per related ID and one event per event name.
			for(String id : data.keySet()) {

				HashMap<String, HashMap<String, String>> assetSet = data.get(id);
				for(String assetId: assetSet.keySet()){

					addResource(assetId);

					HashMap<String, String> configurations = assetSet.get(assetId);
					for(String metaCode : configurations.keySet()) {

						addConfiguration(assetId, metaCode, configurations.get(metaCode));
					}
					Collection<String> rids = session.getRelatedResources(assetId);
					for(String rid : rids) {
						addRelation(assetId,rid);
					}
					Map<String, String> events = session.getEvents(assetId);
					for(String eventName: events.keySet()){
						addEvent(assetId, eventName, events.get(eventName));

					}
				}

			}
		}catch(Exception e){
			// Any failure in the steps above, runtime errors included, is logged and ends this
			// round without rethrowing.
			Logger.trace(e, LogContext.UCP, "UcpConfigurationProcessor: collect - Failed to collect conf data for network device [%s] and chassis [%s]", ipAddress, config.getChassis());
		}

	}

	/**
	 * This Method used to apply the Maps for the Configuration data
	 *  
	 * @throws java.lang.Exception
	 */

	private void applyConfigurationMaps() throws Exception {

		// Iterates scalar, walk and none in declaration order; groups of type none are fetched but
		// not collected.
		for(CollectionType type : CollectionType.values()){

			Map<String, List<VariableInfo>> metrics = session.getVariablesByType("Configuration", type.toString());
			if(metrics != null && !metrics.isEmpty()){

				if(type.equals(CollectionType.walk)){

					session.collectWalkData(config,metrics);
				}else if(type.equals(CollectionType.scalar)){

					session.collectScalarData(config,metrics);
				}
			} 
		}
	}

	/**
	 * This Method used to get all the index data from device
	 * 
	 * @throws java.lang.Exception
	 */

	private void applyIndexMaps() throws Exception{

		// Only walk-type index groups are requested; a missing or empty map skips index
		// collection.
		Map<String, List<VariableInfo>> data = session.getVariablesByType("Index", "walk");
		if(data == null || data.isEmpty()){ return; }
		session.collectIndexData(config,data);
	}


	private void applyEventMaps() throws Exception {

		// Only walk groups are collected for events; scalar and none groups are fetched and then
		// ignored.
		for(CollectionType type : CollectionType.values()){

			Map<String, List<VariableInfo>> metrics = session.getVariablesByType("Event", type.toString());
			if(metrics != null && !metrics.isEmpty()){

				if(type.equals(CollectionType.walk)){

					session.collectEventWalkData(config,metrics);
				}else if(type.equals(CollectionType.scalar)){

					// scalar event data is not collected
				}
			}
		}
	}

	@Override
	protected void postCollect() {
		// The base class work runs first; clearing the session afterwards is best effort, and
		// failures are only logged.
		super.postCollect();

		try{
			session.clear();
		}catch(Exception e){

			Logger.trace(e,LogContext.UCP,"UcpConfigurationProcessor: postCollect - Exception while closing snmp object for device [%s] and chassis [%s]", config.getIpAddress(), config.getChassis());
		}
	}
	
	/**
	 * Model names match case-insensitively; any other model returns an empty path, and a null
	 * model throws NullPointerException.
	 */
	public String getVariablesFilePath(String model) {
		String filePath = "";
		if(model.equalsIgnoreCase(UcpConstants.MODEL_CB500)){
			
			filePath = PerfConfig.getPerfConfigVal("ucpProbe.model.cb500.variables.file.path", "");
			
		}else if(model.equalsIgnoreCase(UcpConstants.MODEL_CB2000)){
			
			filePath = PerfConfig.getPerfConfigVal("ucpProbe.model.cb2000.variables.file.path", "");
			
		}
		return filePath;
	}
	
}
