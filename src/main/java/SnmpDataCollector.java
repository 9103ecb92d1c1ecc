/*
 * Collects SNMP v1/v2c data from the device last set by configureTarget, driven by variable
 * definitions read from an XML probe file, and reshapes the answers into per-resource maps. A
 * caller sets the probe file path and calls configureTarget first, which fixes the version and the
 * community target that every later request uses; definitions load lazily on the first lookup
 * through getVariablesByType, getVariableByOid or getVariableByName. collectIndexData must run
 * before the scalar, walk and event passes for any dynamic resource type, because those passes
 * expand '*' in OIDs with each stored index. Every request goes through discover, which either
 * sends one GET or walks one subtree through walkTree. Results are stored under keys shaped
 * type#chassis or type#chassis^index, and getConfigData, getRelatedResources and getEvents read
 * them back.
 */
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TreeEvent;
import org.snmp4j.util.TreeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SnmpDataCollector
{
	public static final String COLLECTION_SCALAR = "scalar";
	public static final String COLLECTION_WALK = "walk";
	
	private String              probeFilePath;
	
	/**
	 * Static, so it is shared by every instance. It maps a parent resource type to the component
	 * types that buildRelatedResources links to it.
	 */
	private static Map<String, List<String>> chassisComponents = new HashMap<String, List<String>>();
	private Snmp                snmp = null;
	private Target              target = null;
	/**
	 * Holds an SNMP4J version constant. It stays version2c until configureTarget runs, and
	 * discover and walkTree branch on it.
	 */
	private int                 version = SnmpConstants.version2c;
	/**
	 * Holds every definition read by loadVariables, plus the expanded copies that the collect
	 * passes append. getVariableByOid and getVariableByName search it in order.
	 */
	private List<VariableInfo>  variables = new ArrayList<VariableInfo>();
	/**
	 * Resource types whose Resource element has isDynamic set. For these, the collect passes query
	 * once per index held in indexesByResource.
	 */
	private List<String>        dynamicResources = new ArrayList<String>();
	/**
	 * Nested as oidType, then resource type, then definitions. If it is empty, the lookup methods
	 * take that as the sign that the probe file has not been loaded yet.
	 */
	private Map<String, HashMap<String, List<VariableInfo>>> variablesByType = new HashMap<String, HashMap<String, List<VariableInfo>>>();
	/**
	 * Filled by collectIndexData and keyed by the index variable's name. The dynamic passes look
	 * up their resource type here, so the two keys have to match.
	 */
	private Map<String, List<String>> indexesByResource = new HashMap<String, List<String>>();
	/**
	 * scalarData, walkData and eventData are each replaced whole by their own collect pass. A
	 * second pass drops the results of the first.
	 */
	private  Map<String, HashMap<String, VariableInfo>> scalarData = new HashMap<String, HashMap<String, VariableInfo>>();
	private Map<String, HashMap<String, VariableInfo>> walkData = new HashMap<String, HashMap<String, VariableInfo>>();
	private Map<String, Map<String, String>> eventData = new HashMap<String, Map<String, String>>();
	/**
	 * Maps a chassis resource key to the component resource keys found in the same scalar pass.
	 * Entries are added by each scalar pass and are never removed here.
	 */
	private Map<String, List<String>> relatedResources = new HashMap<String, List<String>>();
	
	static{
		// Only the "chassis" parent is registered, with three component types. Any other resource
		// type gets no related-resource entry.
		List<String> components = new ArrayList<String>();
		components.add("bladeServer");
		components.add("managementModule");
		components.add("switchModule");
		chassisComponents.put("chassis", components);
	}
	public SnmpDataCollector()
	{
	}
	
	
	/**
	 * Builds the Snmp session over a UDP transport only on the first call, then hands back the
	 * same session every time after. On that first call it also registers a USM, with a freshly
	 * created local engine ID, in the process-wide SecurityModels singleton.
	 */
	public Snmp getSnmp() throws IOException
	{
		if (snmp == null) 
		{
			snmp = new Snmp(new DefaultUdpTransportMapping());
		      /**
		       * The USM in SNMPv3 is responsible for coordinating
		       * the rest of the SNMPv3 modules.
		       */
		      USM usm = new USM(
		                        SecurityProtocols.getInstance(),
		                        // Use local engine ID (either configured or
		                        // discovered from remote peer) see further
		                        // below.
		                        new OctetString(MPv3.createLocalEngineID()),
		                        0);
		      /**
		       * Engine discovery must always be enabled when the USM is used
		       * and the local engine ID is not explicitly set.
		       */
		      usm.setEngineDiscoveryEnabled(true);
		      /**
		       * Finally add the security model to the SNMPv3 security models
		       * object.
		       */
		      SecurityModels.getInstance().addSecurityModel(usm); 
		}
		return snmp;

	}

	/**
	 * Sets the version field that discover and walkTree later branch on, so this must run before
	 * any collection. The field holds SNMP4J version constants. A version string equal to the v1v2c
	 * value yields version2c; any other string yields version1.
	 */
	public Target configureTarget(DeviceConfig deviceConfig) 
	{
		// The timeout is read as seconds. Both target builders multiply it by 1000, because SNMP4J
		// takes milliseconds.
		String ipAddress = deviceConfig.getIpAddress();
		String port = deviceConfig.getPort();
		String community = deviceConfig.getCredentials().getCommunity();
		String versionString = deviceConfig.getCredentials().getVersion();
		int timeout = deviceConfig.getTimeOut();
		int retrycount = deviceConfig.getRetryCount();

		// The match ignores case. As a result, version only ever holds version1 or version2c, so
		// the default branch below is not reached from here.
		if(versionString.equalsIgnoreCase(SnmpVersion.SNMP_VERSION_v1v2c.getValue())){
			version = SnmpConstants.version2c;
		}else{
			version = SnmpConstants.version1;
		}
		// The community string is masked as "****" so that it does not reach the log.
		Logger.info(LogContext.UCP_PROBE, "UcpUtil : ConfigureTarget - configuring device [%s] chassis [%s] with SNMP version [%s] Port [%s] CommunityString [%s] timeout [%s] and retrycount [%s]",
		new Object[]{deviceConfig.getIpAddress(), deviceConfig.getChassis(), version, port, "****", timeout, retrycount});
        // Any other version leaves the target unchanged. A target from an earlier call is
        // kept, and a fresh instance keeps null.
        switch (version) 
        {
            case SnmpConstants.version1:
                target = createV1Target(ipAddress, port, community, timeout, retrycount);
                break;
            case SnmpConstants.version2c:
                target = createV2cTarget(ipAddress, port, community, timeout, retrycount);
                break;
            default:
                break;
        }
	return target;
	}
	
	/**
	 * Sends a GET request (scalar) or walks the subtree (walk) for the given variables.
	 */
	private List<VariableInfo> discover(DeviceConfig deviceConfig, List<VariableInfo> variablesList, Target target, String collectionType) throws IOException 
	{
		Logger.info(LogContext.UCP_PROBE, "UcpUtil : discover - Initiating the discover for chassis [%s] and [%s] variables", new Object[]{deviceConfig.getChassis(), variablesList.size()});
		PDU emptyPDU= null;
		List<VariableInfo> outputList = new ArrayList<VariableInfo>();
		PDU requestPDU = null;
        Snmp snmp = getSnmp();
        // Starts the transport listening so replies can be received. discover and walkTree both
        // call this before every request.
        snmp.listen();
        // version is only ever version1 or version2c, so this always gives createPDU a fresh,
        // empty PDU to fill.
        switch (version)
        {
            case SnmpConstants.version1:
            case SnmpConstants.version2c:
                emptyPDU = new PDU();
                break;
            default:
                break;
        }
        requestPDU = createPDU(emptyPDU, deviceConfig, variablesList, collectionType);
        
        // valueOf needs the exact constant name ("scalar" or "walk"). Any other string throws
        // IllegalArgumentException, which would escape this method.
        CollectionType type = CollectionType.valueOf(collectionType);
        
		switch(type)
		{
			case scalar:

				// This is a blocking send. In SNMP4J, the event's response is null when the
				// target's timeout and retries run out, and that case goes to the timeout branch
				// below.
				ResponseEvent event = snmp.send(requestPDU, target);
				if (event != null && event.getResponse()!= null)
				{
					// If the agent reports any error status, the whole GET is treated as failed:
					// the error is logged and an empty list comes back, even though other bindings
					// may have been valid.
					if(event.getResponse().getErrorStatus() != PDU.noError) {
						Logger.error("UcpUtil : discover - Request failed with " + event.getResponse().getErrorStatusText());
						return outputList;
					}
					List<? extends VariableBinding> varBindings = event.getResponse().getVariableBindings();
		            if(varBindings == null) return outputList;
		               for(VariableBinding varBinding: varBindings)
		               {
		            	   // Each returned binding is wrapped and initialised as a scalar result
		            	   // with this collector, in the order the agent returned them.
		            	   VariableInfo var = new VariableInfo(varBinding);
		            	   var.init(CollectionType.scalar, this);
		            	   outputList.add(var);
		               }
		            break;
		        }else {
		        Logger.error("UcpUtil : discover - Request timed out");
		        return outputList;
		        }
				
			case walk:
				// Only a single-variable list is walked. With zero or several variables the result
				// stays empty, which is why the walk callers always pass one variable at a time.
				if(variablesList.size() == 1 ) outputList = walkTree(variablesList.get(0));
			default:
				break;
		}
		
		Logger.info(LogContext.UCP_PROBE, "UcpUtil : discover - Number of variables output : %s", outputList.size());
		return outputList;
		
	}
	
	/**
	 * Returns an empty list when the variable's OID string is empty. Version v1
	 * walks with GETNEXT because SNMPv1 has no GETBULK; other versions use GETBULK.
	 */
	private List<VariableInfo> walkTree(VariableInfo var) throws IOException
	{
		if(var.getOID().isEmpty()) return new ArrayList<VariableInfo>();
		Logger.info(LogContext.UCP_PROBE, "UcpUtil : navigateTree - collecting walk dump for variable [%s]", new Object[]{var.getName()});
		List<VariableInfo> outputList = new ArrayList<VariableInfo>();
		TreeUtils treeUtils = null;
		Snmp snmp = getSnmp();
        snmp.listen();
        if(version == SnmpConstants.version1)
		{
            treeUtils = new TreeUtils(snmp, new DefaultPDUFactory(PDU.GETNEXT));
		}else{
            treeUtils = new TreeUtils(snmp, new DefaultPDUFactory(PDU.GETBULK));
		}    
        // getSubtree blocks until the subtree under the variable's OID is exhausted or an error
        // occurs. It returns the events with the bindings grouped by response.
        List<TreeEvent> events = treeUtils.getSubtree(target, new OID(var.getOID()));
        
        Logger.info(LogContext.UCP_PROBE, "UcpUtil : navigateTree - found [%s] entries", events.size());
        // A timeout or an exception aborts the whole walk with an IOException. Any other status
        // than OK stops reading but returns what was already collected.
        for(TreeEvent event : events)
	    {
	    	
	    	if(event.getStatus() == TreeEvent.STATUS_OK)
	    	{
	    		for (VariableBinding varBinding: event.getVariableBindings())
	    	   	{
		            // Null bindings inside an OK event are skipped, so the list holds only real
		            // values.
		            if(varBinding != null)
		            {
			           VariableInfo outputVar = new VariableInfo(varBinding);
			           outputVar.init(CollectionType.walk,this);
			           outputList.add(outputVar);
		            }
	    	   	}
	    	}else if(event.getStatus() == TreeEvent.STATUS_TIMEOUT){
	    		throw new IOException("Connection request to this device timed out. ");
	    	}else if(event.getStatus() == TreeEvent.STATUS_EXCEPTION){
	    		throw new IOException("Exception occured while getting interfaces information. ");
	    	}else{
	    		break;
	    	}

		}
        
        Logger.info(LogContext.UCP_PROBE, "UcpUtil : navigateTree - Returning the collected data variable size %s. ", outputList.size());

		return outputList;
	}

	public void collectScalarData(DeviceConfig deviceConfig, Map<String, List<VariableInfo>> varMap ) throws Exception
	{

		CollectionType type = CollectionType.scalar;
		// Uses a fresh local map, so this pass's result only replaces the field at the end, once
		// every resource type has been queried.
		HashMap<String,HashMap<String,VariableInfo>> scalarData = new HashMap<String,HashMap<String,VariableInfo>>();
		for(String key: varMap.keySet())
		{
			Logger.info(LogContext.UCP_PROBE, "UcpUtil : collectScalarData - Collecting scalar data for device [%s] chassis [%s] and resTpye [%s]",
					new Object[]{deviceConfig.getIpAddress(), deviceConfig.getChassis(), key});
			List<VariableInfo> vars = varMap.get(key);
			// For a dynamic type, indexesByResource must already hold an index list under the same
			// key, as collectIndexData stores it. Each index then gets its own GET.
			if(dynamicResources.contains(key))
            {
				for(String index : indexesByResource.get(key) )
				{
					List<VariableInfo> expandedOIDs = expandOid(vars, index);
					// The expanded copies are appended to the shared list, so getVariableByOid and
					// getVariableByName can match the concrete OIDs.
					variables.addAll(expandedOIDs);
					List<VariableInfo> outputList = discover(deviceConfig, expandedOIDs, target, type.toString());
					HashMap<String, VariableInfo> instanceOfVars = new HashMap<String, VariableInfo>();
					for(VariableInfo var : outputList)
					{
						// Results are keyed by the name each one reports. Two results with the
						// same name overwrite each other, and the later one wins.
						instanceOfVars.put(var.getName(), var);
					}
					// For example, type "bladeServer", chassis "C1" and index "3" give the key
					// "bladeServer#C1^3". Static types get "bladeServer#C1" with no index suffix.
					scalarData.put(key+"#"+deviceConfig.getChassis()+"^"+index, instanceOfVars);
				}
            }else{
            	List<VariableInfo> outputList = discover(deviceConfig, vars, target, type.toString());
				HashMap<String, VariableInfo> instanceOfVars = new HashMap<String, VariableInfo>();
				for(VariableInfo var : outputList)
				{
					instanceOfVars.put(var.getName(), var);
				}
				scalarData.put(key+"#"+deviceConfig.getChassis(), instanceOfVars);
            }
	
		}
		// Only this pass's keys are linked. Every key built above contains '#', which
		// buildRelatedResources needs to cut out the type.
		buildRelatedResources(scalarData.keySet());
		this.scalarData=scalarData;
	}
	/**
	 * Every '*' in the OID is replaced by the index. For example, "1.3.6.*.2"
	 * with index "4" becomes "1.3.6.4.2". Variables without '*' are reused as the same object, not
	 * copied.
	 */
	private List<VariableInfo> expandOid(List<VariableInfo> vars, String index)
	{
		List<VariableInfo> expandedVars = new ArrayList<VariableInfo>();
		for(VariableInfo var : vars)
		{
			String originalOID = var.getOID();
			if(originalOID.contains("*"))
			{
				// The copy carries only the display name, name, collection type and rewritten OID.
				// Type and units are not set on it.
				VariableInfo indexVar = new VariableInfo();
				indexVar.setDisplayName(var.getDisplayName());
				indexVar.setName(var.getName());
				indexVar.setCollectionType(var.getCollectionType());
				indexVar.setOID(originalOID.replace("*", index));
				expandedVars.add(indexVar);
			}else{
				expandedVars.add(var);
			}
			
		}
		
		return expandedVars;
	}
	
	
	public void collectWalkData(DeviceConfig deviceConfig, Map<String, List<VariableInfo>> varMap ) throws Exception
	{

		CollectionType type = CollectionType.walk;
		// As in collectScalarData, results are built locally and swapped into the field at the
		// end.
		HashMap<String,HashMap<String,VariableInfo>> walkData = new HashMap<String,HashMap<String,VariableInfo>>();
		for(String key: varMap.keySet())
		{
			List<VariableInfo> vars = varMap.get(key);
			Logger.info(LogContext.UCP_PROBE, "UcpUtil : collectWalkData - Collecting walk data for device [%s] chassis [%s] and resType [%s]",
					new Object[]{deviceConfig.getIpAddress(), deviceConfig.getChassis(), key});
			HashMap<String, VariableInfo> instanceOfVars = null;
			if(dynamicResources.contains(key))
            {
				for(String index : indexesByResource.get(key) )
				{
					String resourceKey = key+"#"+deviceConfig.getChassis()+"^"+index;
					instanceOfVars = new HashMap<String, VariableInfo>();
					// The inner map is registered before it is filled, so the entries added below
					// appear under resourceKey.
					walkData.put(resourceKey, instanceOfVars);
					List<VariableInfo> expandedOIDs = expandOid(vars, index);
					variables.addAll(expandedOIDs);
					// Each variable is walked on its own, because discover walks only a
					// single-variable list.
					for(VariableInfo var : expandedOIDs)
	            	{
	            		List<VariableInfo> varList = new ArrayList<VariableInfo>();
	            		varList.add(var);
	            	
	            		List<VariableInfo> outputList = discover(deviceConfig, varList, target, type.toString());
	            		int count=1;
	            		for(VariableInfo outputVar : outputList)
	            		{
	            			// Walk rows are numbered from 1 under the requested variable's name.
	            			// For example, three rows for "fanSpeed" become "fanSpeed.1",
	            			// "fanSpeed.2" and "fanSpeed.3".
	            			instanceOfVars.put(var.getName()+"."+count, outputVar);
	            			count++;
	            		}
	            	}
				}
            }else{
            	String resourceKey = key+"#"+deviceConfig.getChassis();
            	instanceOfVars = new HashMap<String, VariableInfo>();
            	walkData.put(resourceKey, instanceOfVars);
				for(VariableInfo var : vars)
            	{
            		List<VariableInfo> varList = new ArrayList<VariableInfo>();
            		varList.add(var);
            	
            		List<VariableInfo> outputList = discover(deviceConfig, varList, target, type.toString());
            		int count=1;
            		for(VariableInfo outputVar : outputList)
            		{
            			// Same numbering as the dynamic branch. The number is the row's position
            			// in the walk result, not its SNMP instance suffix.
            			instanceOfVars.put(var.getName()+"."+count, outputVar);
            			count++;
            		}
            	}
            }
	
		}
		this.walkData = walkData;
	}
	public void collectEventWalkData(DeviceConfig deviceConfig, Map<String, List<VariableInfo>> varMap ) throws Exception
	{

		CollectionType type = CollectionType.walk;
		HashMap<String,Map<String,String>> eventWalkData = new HashMap<String,Map<String,String>>();
		for(String key: varMap.keySet())
		{
			Logger.info(LogContext.UCP_PROBE, "UcpUtil : collectEventWalkData - Collecting event walk  data for device [%s] chassis [%s] and resType [%s]",
					new Object[]{deviceConfig.getIpAddress(), deviceConfig.getChassis(), key});
			List<VariableInfo> vars = varMap.get(key);
			List<VariableInfo> outputList = null;
			HashMap<String, String> instanceOfVars = null;
			// Each walked variable produces one record: the list of its walk values in order.
			// fillEventData later reads these records as a table, one record per row.
			List<List<String>> recordsList = null;
			if(dynamicResources.contains(key))
            {
				for(String index : indexesByResource.get(key) )
				{
					String resourceKey = key + "#" + deviceConfig.getChassis() + "^" + index;
					instanceOfVars = new HashMap<String, String>();
					recordsList = new ArrayList<List<String>>();
					eventWalkData.put(resourceKey, instanceOfVars);
					List<VariableInfo> expandedOIDs = expandOid(vars, index);
					variables.addAll(expandedOIDs);
					for(VariableInfo var : expandedOIDs)
	            	{
	            		List<VariableInfo> varList = new ArrayList<VariableInfo>();
	            		varList.add(var);
	            	
	            		outputList = discover(deviceConfig, varList, target, type.toString());
	            		List<String> fieldsList = new ArrayList<String>();
	            		for(VariableInfo outputVar : outputList)
	            		{
	            			// Line breaks inside a value become single spaces and the ends are
	            			// trimmed, so each value fits on one line of the joined event text.
	            			String data = outputVar.getVariable().toString().trim().replaceAll("\\r\\n|\\r|\\n", " ");
	            			fieldsList.add(data);
	            		}
	            		recordsList.add(fieldsList);
	            	}
					// The map is already in eventWalkData, so fillEventData fills it in place.
					fillEventData(instanceOfVars, recordsList);
				}
            }else{
            	String resourceKey = key+"#"+deviceConfig.getChassis();
            	instanceOfVars = new HashMap<String, String>();
            	recordsList = new ArrayList<List<String>>();
            	eventWalkData.put(resourceKey, instanceOfVars);
				for(VariableInfo var : vars)
            	{
            		List<VariableInfo> varList = new ArrayList<VariableInfo>();
            		varList.add(var);
            	
            		outputList = discover(deviceConfig, varList, target, type.toString());
            		List<String> fieldsList = new ArrayList<String>();
            		for(VariableInfo outputVar : outputList)
            		{
            			String data = outputVar.getVariable().toString().trim().replaceAll("\\r\\n|\\r|\\n", " ");
            			fieldsList.add(data);
            		}
            		recordsList.add(fieldsList);
            	}
				// An empty variable list for a resource type gives an empty recordsList.
				// fillEventData needs at least one record.
				fillEventData(instanceOfVars, recordsList);
            }
	
		}
		eventData = eventWalkData;
	}
	/**
	 * Treats the first record as column headings and every later record as a row of values. Each
	 * column becomes one entry whose value is that column's values joined. It expects at least one
	 * record, and every later record must be at least as long as the first.
	 */
	private void fillEventData(Map<String, String> eventMap, List<List<String>> recordsList) {
		int rows=recordsList.size();
		int columns=recordsList.get(0).size();
		String key="";
		String value= "";
		boolean validColumn=true;
		for(int i=0;i<columns;i++)
		{
			// When the normalized heading is empty, the key becomes "GENERAL-" plus the 1-based
			// column number. Otherwise it is the heading, a dash, and that number.
			String name = StringUtils.normalize(recordsList.get(0).get(i));
			if(name.length()!=0){
				key=name+"-"+(i+1);
			}else{
				key=name+"GENERAL-"+(i+1);
			}
			
			// For example, records [["A","B"],["3","5"],["crit",""]] give column 1 the value "3
			// crit ", with a trailing space. Column 2 is dropped because its second row is empty.
			for(int j=1;j<rows;j++)
			{
				String valueColumn=recordsList.get(j).get(i);
				// A single empty value drops the whole column. No entry is written for it, even if
				// earlier rows had values.
				if(valueColumn.length()==0){
					validColumn=false;
					break;
				}
				value=value+valueColumn+" ";
			}
			if(validColumn)
			{
				eventMap.put(key, value);
			}
			// Both the joined value and the flag are reset so the next column starts fresh.
			value="";
			validColumn=true;
		}
		
	}

	public PDU createPDU(PDU pdu, DeviceConfig deviceConfig, List<VariableInfo> variablesList, String collectionType)
	{
		Logger.info(LogContext.UCP_PROBE, "UcpUtil : createPDU - creating PDU for device [%s] chassis [%s]  for collection type [%s] and [%s] variables", 
				new Object[]{deviceConfig.getIpAddress(), deviceConfig.getChassis(), collectionType, variablesList.size()});
		CollectionType type = CollectionType.valueOf(collectionType);
		switch (type) 
		{
			case scalar:
				// For a scalar request, the PDU gets one binding per variable, so one GET asks for
				// all of them at once.
				for(VariableInfo variableModel: variablesList)
				{
					pdu.add(new VariableBinding(new OID (variableModel.getOID())));
				}
				pdu.setType(PDU.GET); 
				break;

			case walk:
				// For a walk, only the first variable's OID is added, so the list must not be
				// empty.
				pdu.add(new VariableBinding(new OID (variablesList.get(0).getOID())));
				break;
			default:
				break;
		}
		
		return pdu;

	}
	
	/**
	 * sets the SNMP version 1 target
	 * @param targetAddress String IP address of the target device
	 * @param port String port number used for snmp
	 * @param targetCommunity String community name of target device
	 * @return Target object created for V1
	 */
	private Target createV1Target(String targetAddress, String port, String targetCommunity, int timeout, int retrycount)
	{

		CommunityTarget target = new CommunityTarget();
		target.setAddress(new UdpAddress(targetAddress + "/" + port));
		target.setCommunity(new OctetString(targetCommunity));
		target.setRetries(retrycount);
		target.setVersion(SnmpConstants.version1);
		// The timeout from the config is in seconds; for example, 5 becomes 5000 milliseconds.
		target.setTimeout(timeout*1000);
		return target;
	}

	/**
	 * sets the SNMP version 2c target
	 * @param targetAddress String IP address of the target device
	 * @param port String port number used for snmp
	 * @param targetCommunity String community name of target device
	 * @return Target object created for V2
	 */
	private Target createV2cTarget(String targetAddress, String port, String targetCommunity, int timeout, int retrycount) 
	{

		Logger.info(LogContext.UCP_PROBE, "UcpUtil : setv2Target - Address %s, Port %s, CommunityString %s", new Object[]{targetAddress, port, "****"});
		CommunityTarget target = new CommunityTarget();
		target.setAddress(new UdpAddress(targetAddress + "/" + port));
		target.setCommunity(new OctetString(targetCommunity));
		target.setVersion(SnmpConstants.version2c);
		target.setRetries(retrycount);
		// As in the v1 builder, seconds become milliseconds.
		target.setTimeout(timeout*1000);
		Logger.info(LogContext.UCP_PROBE, "UcpUtil : setv2Target - Target created and returning");

		return target;
	}

	/**
	 * Reads every Resource element and the Variable elements under it into both the flat list and
	 * the nested map. It logs and returns early, with nothing loaded, when the path is empty, the
	 * file is missing, parsing gives no document, or there are no Resource elements.
	 */
	private void loadVariables()
	{
		// The path comes from setProbeFilePath, which has to be called before the first lookup
		// that triggers loading.
		String filePath = this.probeFilePath;
		if (StringUtils.isEmpty(filePath)) 
		{
			Logger.error(LogContext.UCP_PROBE, "UcpUtil : readVariablesFromXML - Invalid ucp probe variables file path");
			return;
		}
		File file = new File(filePath);
		
		if(file == null || !file.exists())
		{
			Logger.error(LogContext.UCP_PROBE, "UcpUtil : readVariablesFromXML - ucp probe variables file does not exist [%s]", new Object[]{filePath});
			return;
		}
		
		Document doc = XmlUtils.parse(file);
		if(doc == null)
		{
			Logger.info(LogContext.UCP_PROBE, "UcpUtil : readVariablesFromXML - Failed to load ucp probe variables file [%s].", new Object[]{file.getAbsolutePath()});
			return;
		}
		NodeList resNodes = doc.getElementsByTagName("Resource");
		if(resNodes == null || resNodes.getLength() ==0)
		{
			Logger.info(LogContext.UCP_PROBE,
					"UcpUtil : readVariablesFromXML - No resource type found. Skipping file reading. ");
			return;
		}

		for(int i=0; i< resNodes.getLength() ; i++)
		{
			Node resNode = resNodes.item(i);
			if(resNode instanceof Element == false)
				continue;
			Element resElem = (Element)resNode;
			String resType = XmlUtils.getAttribute(resElem, "type", "");
			// A Resource without an isDynamic attribute counts as static.
			boolean isDynamic = Boolean.valueOf(XmlUtils.getAttribute(resElem, "isDynamic", false));

			if(isDynamic)
			{
				dynamicResources.add(resType);
			}
			
			// getElementsByTagName matches Variable elements at any depth under this Resource, not
			// only its direct children.
			NodeList variableNodes = resElem.getElementsByTagName("Variable");

			//Getting all the variables of the resource element
			for(int j=0; j< variableNodes.getLength(); j++)
			{
				Node vnode = variableNodes.item(j);

				if(vnode instanceof Element == false)
					continue;

				Element velem = (Element)vnode;
				String oidType = XmlUtils.getAttribute(velem, "type", "");
				VariableInfo var = new VariableInfo();
				var.setOID(XmlUtils.getAttribute(velem, "OID", ""));
				var.setType(oidType);
				var.setName(XmlUtils.getAttribute(velem, "name", ""));
				var.setDisplayName(XmlUtils.getAttribute(velem, "displayName", ""));
				var.setUnits(XmlUtils.getAttribute(velem, "unit", ""));
				// A variable with no collectionType attribute is collected as scalar.
				var.setCollectionType(XmlUtils.getAttribute(velem, "collectionType", "scalar"));
				
				variables.add(var);
				HashMap<String, List<VariableInfo>> typeVariables = new HashMap<String, List<VariableInfo>>();
				List<VariableInfo> listVariables = new ArrayList<VariableInfo>();
				// This gets or creates the nested map and list. For example, a Variable of type
				// "config" under Resource "chassis" ends up in
				// variablesByType["config"]["chassis"].
				if(variablesByType.get(oidType) != null )
				{
					typeVariables = variablesByType.get(oidType);
					if(typeVariables.get(resType) != null )
						listVariables = typeVariables.get(resType);
				}
				listVariables.add(var);
				typeVariables.put(resType,listVariables);
				variablesByType.put(oidType, typeVariables);

			}
		}
	}
	

	public VariableInfo getVariableByOid(String oid)
	{
		// Loading happens only while the nested map is empty, so it runs at most once per
		// successful load.
		if(variablesByType == null || variablesByType.isEmpty())
		{
			loadVariables();
		}
		for(VariableInfo var : variables)
		{
			// The match ignores case, and the first match in list order wins: file definitions
			// come before the expanded copies.
			if(var.getOID().equalsIgnoreCase(oid))
				return var;
		}
		Logger.info(LogContext.UCP_PROBE, "UCPUtil : getVariableByOID - returning null");
		return null;
	}

	public VariableInfo getVariableByName(String name)
	{
		if(variablesByType == null || variablesByType.isEmpty())
		{
			loadVariables();
		}
		for(VariableInfo var : variables)
		{
			// Matched by name, ignoring case. The first match in list order is returned, and null
			// is returned when nothing matches.
			if(var.getName().equalsIgnoreCase(name))
				return var;
		}
		Logger.debug(LogContext.UCP_PROBE, "UCPUtil : getVariableByOID - returning null");
		return null;
	}

	
	public Map<String, List<VariableInfo>> getVariablesByType(String oidType, String collectionType)
	{
		
		Map<String, List<VariableInfo>> outputMap = new HashMap<String, List<VariableInfo>>();
		// An empty oidType gives an empty map without loading the probe file.
		if(oidType.isEmpty()) return outputMap;
		if(variablesByType == null || variablesByType.isEmpty())
		{
			loadVariables();
		}
		Map<String, List<VariableInfo>> variablesmap = variablesByType.get(oidType);
		if(variablesmap == null) return outputMap;
		
		// An empty collectionType gives back the stored inner map itself, not a filtered copy.
		if(collectionType.isEmpty()) return variablesmap;
		
		// Every resource type of this oidType stays in the output, even when none of its variables
		// match. Those types get an empty list.
		for(String resourceType : variablesmap.keySet())
		{
			List<VariableInfo> listOfVariables = variablesmap.get(resourceType);
			List<VariableInfo> resultVariables = new ArrayList<VariableInfo>();
			for(VariableInfo var : listOfVariables)
			{
				if(var.getCollectionType().equalsIgnoreCase(collectionType))
				{
					resultVariables.add(var);
				}
			}
			outputMap.put(resourceType, resultVariables);
		}
		return outputMap;
			
	}
	
	/**
	 * Gives back chassis, then resource key, then variable name, then the value's string form. It
	 * merges the last scalar and walk passes, and gives back null if any step throws.
	 */
	public HashMap<String, HashMap<String, HashMap<String, String>>> getConfigData(DeviceConfig deviceConfig)
	{
		Logger.info(LogContext.UCP_PROBE, "start reformating conf data for device [%s] and chassis [%s]",
				new Object[]{deviceConfig.getIpAddress(), deviceConfig.getChassis()});
		
		HashMap<String, HashMap<String, HashMap<String, String>>> configData = new HashMap<String, HashMap<String, HashMap<String, String>>>();
		try{
			HashMap<String, HashMap<String, String>> resourcesData = new HashMap<String, HashMap<String, String>>();
			configData.put(deviceConfig.getChassis(), resourcesData);
			for( String resData: scalarData.keySet())
			{
				HashMap<String, String> outputData = new HashMap<String, String>();
				resourcesData.put(resData, outputData);
				for(String key : scalarData.get(resData).keySet())
				{
					outputData.put(key, scalarData.get(resData).get(key).getVariable().toString());
				}

			}
			for( String resData: walkData.keySet())
			{
				HashMap<String, String> outputData = resourcesData.get(resData);
				
				// Both branches add every walk value. When a scalar entry already exists under the
				// same resource key, the walk values go into it and replace any equal names.
				if(outputData == null || outputData.size() == 0 )
				{
					outputData = new HashMap<String, String>();
					resourcesData.put(resData, outputData);
					for(String key : walkData.get(resData).keySet())
					{
						outputData.put(key, walkData.get(resData).get(key).getVariable().toString());
					}
					
				}else{
					for(String key : walkData.get(resData).keySet())
					{
						outputData.put(key, walkData.get(resData).get(key).getVariable().toString());
					}
				}
			}
			Logger.info(LogContext.UCP_PROBE, "end reformating conf data for device [%s] and chassis [%s]",
				new Object[]{deviceConfig.getIpAddress(), deviceConfig.getChassis()});

			return configData;
		}catch(Exception ex){
			Logger.trace(ex, LogContext.UCP_PROBE, "Exception in reformating conf data for device [%s] and chassis [%s]",
					new Object[]{deviceConfig.getIpAddress(), deviceConfig.getChassis()});

		}
		return null;
		
	}

	public List<String> getRelatedResources(String key)
	{
		List<String> resources = relatedResources.get(key);

		if(resources!=null)
		{
			// When an entry exists, the stored list itself is handed back. Otherwise the caller
			// gets an immutable empty list.
			Logger.info(LogContext.UCP_PROBE," related resources count for signature [%s]  : [%s].",key, relatedResources.get(key).size());
			return resources;
		}else{
			return Collections.emptyList();
		}

	}
	public Map<String, String> getEvents(String key)
	{
		Map<String, String> events = eventData.get(key);

		if(events!=null)
		{
			Logger.info(LogContext.UCP_PROBE," events count for signature [%s]  : [%s].",key, eventData.get(key).size());
			return events;
		}else{
			// A key with no event data gets an immutable empty map instead of null.
			return Collections.emptyMap();
		}

	}
	
	/**
	 * Walks each variable and stores its results under the variable's name. That name must equal
	 * the resource type key used by the later collect passes. Each returned value is kept whole as
	 * an index, so "12" is stored as index "12".
	 */
	public void collectIndexData( DeviceConfig deviceConfig , Map<String, List<VariableInfo>> varMap) throws Exception
	{
		CollectionType type = CollectionType.walk;
		for(String key: varMap.keySet())
		{
			Logger.info(LogContext.UCP_PROBE, "UcpUtil : collectIndexData - Collecting index data. for device [%s] chassis [%s] and resType [%s]",
					new Object[]{deviceConfig.getIpAddress(), deviceConfig.getChassis(), key});
			List<VariableInfo> outputList = null;
			for(VariableInfo var : varMap.get(key))
			{
				// The index list is stored under the index variable's name, not under the outer
				// map key. A later variable with the same name replaces the earlier list.
				String resourceType = var.getName();
				List<VariableInfo> varList = new ArrayList<VariableInfo>();
				varList.add(var);
				outputList = discover(deviceConfig, varList, target, type.toString());
				List<String> indexes = new ArrayList<String>();
				// The list is put in the map before it is filled, and it is filled in walk order.
				indexesByResource.put(resourceType, indexes);
				for(VariableInfo outputVar : outputList)
				{
					String data = outputVar.getVariable().toString();
					indexes.add(data);
				}
			}
		}
	}

	private void buildRelatedResources(Set<String> resources)
	{
		for(String resource: resources)
		{
			List<String> resourcesList = null;
			// The type is the text before the first '#'. Every key passed in must contain '#'.
			String resourceType = resource.substring(0, resource.indexOf("#"));

			for(String parentType: chassisComponents.keySet())
			{
				// Only a key whose type equals a registered parent type, ignoring case, gets a
				// related list. With the static map that means "chassis" only.
				if(resourceType.equalsIgnoreCase(parentType))
				{
					// For example, keys {"chassis#C1", "bladeServer#C1^1", "bladeServer#C1^2"}
					// give "chassis#C1" the two blade keys.
					resourcesList = filterByResourceType(resources, chassisComponents.get(parentType));
					relatedResources.put(resource, resourcesList);
				}
			}
		}

	}
	private List<String> filterByResourceType(Set<String> resources , List<String> componentTypes)
	{
		List<String> outputList = new ArrayList<String>();
		for(String resource: resources)
		{
			String resourceType = resource.substring(0, resource.indexOf("#"));
			// Unlike the parent match, this check is case-sensitive, because List.contains uses
			// equals.
			if(componentTypes.contains(resourceType))
			{
				outputList.add(resource);
			}
		}
		return outputList;
	}
	
	public void clear() throws Exception
	{
		// Closes the SNMP session and empties and nulls the collections. After this, the
		// collection and lookup methods have no state to work with.
		if(snmp!=null) snmp.close();
		if(target != null) target=null;
		if(variablesByType != null){ variablesByType.clear() ; variablesByType=null;}
		if(variables != null) {variables.clear(); variables=null;}
		if(dynamicResources != null) { dynamicResources.clear() ; dynamicResources = null ;}
		if(indexesByResource != null) { indexesByResource.clear() ; indexesByResource = null;}
		if(scalarData != null){ scalarData.clear() ; scalarData = null;}
		if(walkData != null){ walkData.clear() ; walkData = null;}
		if(eventData !=null ){ eventData.clear() ; eventData = null;}

	}
	public void setProbeFilePath(String probeFile)
	{
		// loadVariables reads this path the first time a lookup finds no definitions loaded.
		this.probeFilePath = probeFile;
	}

}
