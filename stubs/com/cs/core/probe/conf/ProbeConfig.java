package com.cs.core.probe.conf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the monitoring platform's probe configuration: one saved probe, its type and field
 * values, and the list of saved probes.
 */
public class ProbeConfig {

	private static final List<ProbeConfig> savedProbes = new CopyOnWriteArrayList<>();
	private final String probeType;
	private final Map<String, String> fieldValues = new HashMap<>();

	public ProbeConfig(String probeType) {
		this.probeType = probeType;
	}

	public String getProbeType() {
		return probeType;
	}

	public String getFieldValue(String name) {
		return fieldValues.get(name);
	}

	public void setFieldValue(String name, String value) {
		fieldValues.put(name, value);
	}

	public void save() {
		savedProbes.add(this);
	}

	public static List<ProbeConfig> getSavedProbes() {
		return savedProbes;
	}
}
