/*
 * Subclasses fill the four result collections through the protected add methods while collect()
 * runs. run() empties them, then calls initialize(), collect() and postCollect() in that order, so
 * the getters reflect only the latest run. The getters return the live collections themselves,
 * which the next run() clears in place.
 */
import com.cs.core.probe.conf.ProbeConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the UCP collectors. The host calls run() for each collection and then reads back the
 * resources, configurations, relations and events that the run added.
 */
public abstract class UcpCollectorBase {

	protected final ProbeContext probeContext;
	protected final ProbeConfig probeConfig;
	private final List<String> resources = new ArrayList<>();
	/**
	 * Keyed by resource id in first-insertion order; a second value for the same resource and name
	 * replaces the first.
	 */
	private final Map<String, Map<String, String>> configurations = new LinkedHashMap<>();
	/**
	 * Kept as a list, so adding the same pair twice lists relatedId twice.
	 */
	private final Map<String, List<String>> relations = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> events = new LinkedHashMap<>();

	public UcpCollectorBase(ProbeContext probeContext, ProbeConfig probeConfig) {
		this.probeContext = probeContext;
		this.probeConfig = probeConfig;
	}

	protected abstract void initialize();

	protected abstract void collect();

	protected void postCollect() {
		Logger.info(LogContext.UCP, "UcpCollectorBase : postCollect - %s resources, %s with configurations, %s with relations, %s with events",
				resources.size(), configurations.size(), relations.size(), events.size());
	}

	/**
	 * One collection: what an earlier run added is dropped first.
	 */
	public void run() {
		// Clearing comes before initialize() so that a second run does not mix in the first run's
		// entries, and postCollect() counts only what this run added.
		resources.clear();
		configurations.clear();
		relations.clear();
		events.clear();
		initialize();
		collect();
		postCollect();
	}

	/**
	 * Duplicates are kept, and the id need not appear in any of the three maps.
	 */
	protected void addResource(String resourceId) {
		resources.add(resourceId);
	}

	protected void addConfiguration(String resourceId, String name, String value) {
		configurations.computeIfAbsent(resourceId, k -> new LinkedHashMap<>()).put(name, value);
	}

	protected void addRelation(String resourceId, String relatedId) {
		relations.computeIfAbsent(resourceId, k -> new ArrayList<>()).add(relatedId);
	}

	protected void addEvent(String resourceId, String name, String value) {
		events.computeIfAbsent(resourceId, k -> new LinkedHashMap<>()).put(name, value);
	}

	public List<String> getResources() {
		return resources;
	}

	public Map<String, Map<String, String>> getConfigurations() {
		return configurations;
	}

	public Map<String, List<String>> getRelations() {
		return relations;
	}

	public Map<String, Map<String, String>> getEvents() {
		return events;
	}
}
