import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Stand-in for a blade chassis' SNMP agent: listens on UDP 127.0.0.1 and answers GET, GETNEXT and
 * GETBULK (v1 and v2c, any community) from a data file of "OID = value" lines. A whole number is
 * an Integer32, anything else an OctetString; lines starting with # are comments.
 */
public class SnmpDeviceAgent implements CommandResponder, Closeable {

	private final TreeMap<OID, Variable> values = new TreeMap<>();
	private final DefaultUdpTransportMapping transport;
	private final Snmp snmp;

	/**
	 * Port 0 takes a free port; getPort() tells which.
	 */
	public SnmpDeviceAgent(String dataFile, int port) throws IOException {
		for(String line : Files.readAllLines(Paths.get(dataFile))) {
			int equals = line.indexOf('=');
			if(line.trim().startsWith("#") || equals < 0) {
				continue;
			}
			String value = line.substring(equals + 1).trim();
			values.put(new OID(line.substring(0, equals).trim()), value.matches("-?\\d+") ? new Integer32(Integer.parseInt(value)) : new OctetString(value));
		}
		transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + port));
		snmp = new Snmp(transport);
		snmp.addCommandResponder(this);
		snmp.listen();
	}

	public int getPort() {
		return transport.getListenAddress().getPort();
	}

	@Override
	public void processPdu(CommandResponderEvent event) {
		PDU request = event.getPDU();
		boolean v1 = event.getMessageProcessingModel() == MessageProcessingModel.MPv1;
		List<VariableBinding> bindings = new ArrayList<>(request.getVariableBindings());
		List<VariableBinding> answers = new ArrayList<>();
		int nonRepeaters = bindings.size();
		int maxRepetitions = 0;
		if(request.getType() == PDU.GETBULK) {
			nonRepeaters = Math.min(Math.max(0, request.getNonRepeaters()), bindings.size());
			maxRepetitions = request.getMaxRepetitions();
		}
		for(int i = 0; i < nonRepeaters; i++) {
			answers.add(answer(request.getType(), bindings.get(i).getOid()));
		}
		List<OID> cursors = new ArrayList<>();
		for(VariableBinding binding : bindings.subList(nonRepeaters, bindings.size())) {
			cursors.add(binding.getOid());
		}
		// The repetitions are never cut to fit the response size, unlike a real agent, which
		// truncates a GETBULK response to the maximum message size.
		for(int r = 0; r < maxRepetitions && !cursors.isEmpty(); r++) {
			for(int c = 0; c < cursors.size(); c++) {
				VariableBinding next = answer(PDU.GETNEXT, cursors.get(c));
				answers.add(next);
				cursors.set(c, next.getOid());
			}
		}
		PDU response = (PDU) request.clone();
		response.setType(PDU.RESPONSE);
		response.setErrorStatus(PDU.noError);
		response.setErrorIndex(0);
		for(int i = 0; i < answers.size(); i++) {
			if(v1 && answers.get(i).getVariable().isException()) {
				// SNMPv1 has no exception values: the request comes back with noSuchName.
				response.setErrorStatus(PDU.noSuchName);
				response.setErrorIndex(i + 1);
				answers = bindings;
				break;
			}
		}
		response.setVariableBindings(answers);
		try {
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
					event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
					event.getStateReference(), new StatusInformation());
			event.setProcessed(true);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any type other than GET is answered like GETNEXT, so a SET gets the next value back, unlike
	 * a real agent, which sets the value or reports an error.
	 */
	private VariableBinding answer(int type, OID oid) {
		if(type == PDU.GET) {
			Variable value = values.get(oid);
			// A missing OID always gives noSuchObject, even where a real agent would answer
			// noSuchInstance.
			return new VariableBinding(oid, value == null ? Null.noSuchObject : value);
		}
		Map.Entry<OID, Variable> next = values.higherEntry(oid);
		return next == null ? new VariableBinding(oid, Null.endOfMibView) : new VariableBinding(next.getKey(), next.getValue());
	}

	@Override
	public void close() throws IOException {
		snmp.close();
	}

	/**
	 * Arguments: the data file and the UDP port. Runs until the process is stopped.
	 */
	public static void main(String[] args) throws Exception {
		SnmpDeviceAgent agent = new SnmpDeviceAgent(args[0], Integer.parseInt(args[1]));
		System.out.println("SnmpDeviceAgent answering from " + args[0] + " on 127.0.0.1/" + agent.getPort());
		Thread.currentThread().join();
	}
}
