/*
 * Command handler that opens the standalone wizard only when at least one target license exists.
 * isLicenseValid fills a static map of target ids and, for each id, asks the license manager for
 * either of two feature keys, stopping at the first key found. If no key is found, or the license
 * manager is unavailable, execute shows an error dialog instead of the wizard.
 */
package valtetix.appcoe.generation.ui.handlers;

import java.util.HashMap;

import valtetix.appcoe.generation.ui.wizards.StandaloneWizard;
import valtetix.appcoe.license.manager.LicenseManagerClient;
import valtetix.appcoe.license.manager.LicenseNotFoundException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class GenarateStandalone extends AbstractHandler {
	private IWorkbenchWindow window;
	/**
	 * Static, so all handler instances share it; each call puts the same 15 keys again, which
	 * overwrites entries and leaves the size unchanged.
	 */
	private static HashMap<String,String> targetNames = new HashMap<String,String>();

	/**
	* Returns 'true' if a proper product license exists from a license manager.
	*/
	public boolean isLicenseValid(){
		
		boolean enabled = false;
		targetNames.put("2", "Nucleus");
		targetNames.put("3", "VxWorks");
		targetNames.put("4", "Linux");
		targetNames.put("5", "LynxOS");
		targetNames.put("6", "Solaris");
		targetNames.put("9", "ThreadX");
		targetNames.put("10", "MQX");
		targetNames.put("11", "QNX");
		targetNames.put("13", "micro-ITRON");
		targetNames.put("15", "Windows");
		targetNames.put("16", "Windows CE");
		targetNames.put("17", "RT Linux");
		targetNames.put("18", "Android");
		targetNames.put("19", "UCOS");
		targetNames.put("20", "NetBSD");

		//Get the license client and check to see if a valid license has been installed for any of the targets

		try{
			LicenseManagerClient manager = LicenseManagerClient.getInstance();

			// Only the keys are used; HashMap order is unspecified, but that cannot change the
			// result, because any single match is enough.
			for(String key : targetNames.keySet()){
				// For id "2" the keys are "Feature_2900" and, as a fallback, "Feature_LIB_2800".
				String feature_key = new StringBuilder().append("Feature_").append(key).append("900").toString();
				String feature_lib_key = new StringBuilder().append("Feature_LIB_").append(key).append("800").toString();


				if(manager.checkLicense(feature_key) || manager.checkLicense(feature_lib_key)){
					enabled = true;
					break;
				}									
			}
		}catch(LicenseNotFoundException e){
			// Failure to reach a license source counts the same as having no license.
			return false;
		}

		return enabled;
	}
	/**
	* {@inheritDoc}
	* <br>Creates and displays the standalone wizard.
	*/
	public Object execute(ExecutionEvent event) throws ExecutionException {
		window = HandlerUtil.getActiveWorkbenchWindowChecked(event);

		//Check for a valid license before displaying the wizard
		//------------------------------------------------------
		if(!isLicenseValid()){
			MessageDialog.openError(window.getShell(), "License Not Found", "Required licenses could not be found.  If this is an evaluation, contact Example Vendor to acquire a license.  Otherwise, please make sure that all license files are located in the license directory of AppCOE and have a .lic extension.\n\nLicenses needed:\n\nExample Vendor Inc.\nPhone: 1-800-555-0100\nE-mail: sales@vendor.example");
			return null;
		}
		StandaloneWizard wizard = new StandaloneWizard();
		WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
		// The wizard is initialized with no selection before the dialog opens it.
		wizard.init(window.getWorkbench(), null);
		dialog.open();

		return null;
	}
}
