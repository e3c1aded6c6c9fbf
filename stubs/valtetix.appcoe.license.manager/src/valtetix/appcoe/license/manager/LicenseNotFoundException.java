/*
 * Stand-in for the product's licence manager, which can't be had (see LicenseManagerClient).
 */
package valtetix.appcoe.license.manager;

/**
 * Thrown when no valid licence can be found. The stand-in throws it from every
 * {@link LicenseManagerClient#getInstance()}.
 */
public class LicenseNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicenseNotFoundException() {
		super("No valid license found");
	}
}
