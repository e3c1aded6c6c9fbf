/*
 * STAND-IN for the product's licence manager, which can't be had. It ALWAYS REFUSES: it reads no
 * licence file, key, setting or date, and nothing passes it. getInstance() always throws
 * LicenseNotFoundException, as the real one does when no valid licence is installed, so every
 * caller takes its "No valid licenses could be found" path; the instance methods, never reachable,
 * refuse too.
 */
package valtetix.appcoe.license.manager;

/**
 * The licence manager's client: the installed licences and the features they grant.
 */
public class LicenseManagerClient {

	private LicenseManagerClient() {
	}

	/**
	 * Always refuses.
	 * @throws LicenseNotFoundException always: the stand-in holds no licence
	 */
	public static LicenseManagerClient getInstance() throws LicenseNotFoundException {
		throw new LicenseNotFoundException();
	}

	/**
	 * Always refuses: no feature is licensed.
	 */
	public boolean checkLicense(String featureKey) {
		return false;
	}

	/**
	 * Always refuses: no feature is licensed, so there is none to return.
	 */
	public Object getFeature(String featureKey) {
		return null;
	}
}
