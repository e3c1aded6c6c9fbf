package valtetix.appcoe.core.util;

import java.io.File;

import org.eclipse.core.runtime.Platform;

/**
 * Locations of the tools installed with the application.
 */
public class DirUtil {

	/**
	 * @return the path of the Ada translator, "ada/ada2c" under the application's install
	 *         location; its folder holds the run-time trees of each host OS ("windows", "linux",
	 *         with "_cpp" variants)
	 */
	public static String getAdaToolPath() {
		// Platform.getInstallLocation() must be set. URL.getPath does not decode, so escapes such
		// as %20 stay in the returned path.
		return new File(Platform.getInstallLocation().getURL().getPath(), "ada" + File.separator + "ada2c").getPath();
	}
}
