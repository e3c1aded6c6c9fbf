/* Stand-in for the activator of the product's target content bundle, which can't be had. */
package valtetix.appcoe.target;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Stand-in for the activator of the product's target content bundle, which can't be had. The
 * generator reaches the bundle's folders (apis, demos, specific, encrypted) through it.
 */
public class TargetActivator extends Plugin {

	// The shared instance
	private static TargetActivator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static TargetActivator getDefault() {
		return plugin;
	}
}
