import com.cs.core.probe.conf.ProbeConfig;

import org.apache.click.Context;

/**
 * A check of the add probe wizard.
 */
public interface WizardValidator {

	/**
	 * The StringBuilder lets the check hand back text alongside its boolean result.
	 */
	boolean test(ProbeConfig config, StringBuilder message, Context context);
}
