/**
 * What the host hands each collector.
 */
public class ProbeContext {
}
