/* Stand-in for the activator of the product's manuals bundle, which can't be had. */
package valtetix.appcoe.doc;

import java.io.File;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Stand-in for the activator of the product's manuals bundle, which can't be had. The generator
 * reaches the bundle's enc_pdfs folder through it.
 */
public class Activator extends Plugin {

	// The shared instance
	private static Activator plugin;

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
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * The bundle is found from this class, so this works on an instance that OSGi did not start.
	 *
	 * @return the folder of the bundle in the file system
	 */
	public File getPluginFolder() {
		return FileLocator.getBundleFileLocation(FrameworkUtil.getBundle(Activator.class)).get();
	}
}
