/*
 * Command handler that opens the product download page in a browser from the workbench's browser
 * support. Malformed URL and browser start failures are caught here, so the command always returns
 * null.
 */
package valtetix.appcoe.generation.ui.handlers;

import java.net.MalformedURLException;
import java.net.URL;

import valtetix.appcoe.core.util.AppCOEException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.handlers.HandlerUtil;

public class GetLicenseHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException{		
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		IWorkbenchBrowserSupport support = window.getWorkbench().getBrowserSupport();
		try{
			URL url = new URL("http://vendor.example/downloads/");
			// Reusing the same browser id lets the workbench reuse one browser instance across
			// repeated invocations.
			IWebBrowser browser = support.createBrowser("appcoeId");
			browser.openURL(url);	
		}catch(MalformedURLException e){
			new AppCOEException(e);
		}catch(PartInitException e){
			new AppCOEException(e);
		}
		return null;
	}
}
