/*
 * Checks that the Get License command opens the downloads page in a workbench browser with the id
 * appcoeId. RecordingBrowserSupport takes the place of the workbench's browser support. Its
 * createBrowser stores the id, and the browser it returns stores the URL given to openURL. The
 * test executes the command through the handler service and then reads both static fields.
 */
package valtetix.appcoe.generation.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.AbstractWebBrowser;
import org.eclipse.ui.browser.AbstractWorkbenchBrowserSupport;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

public class UiGetLicenseTest {

	/**
	 * The workbench's browser support in the test runtime (contributed by this fragment's
	 * fragment.xml): records the browser id and the URL, and opens nothing.
	 */
	public static class RecordingBrowserSupport extends AbstractWorkbenchBrowserSupport {

		/**
		 * These fields are static because the workbench creates its own instance of this class,
		 * and the test reads what that instance recorded.
		 */
		static String browserId;
		static URL opened;

		@Override
		public IWebBrowser createBrowser(int style, String id, String name, String tooltip) {
			browserId = id;
			return new AbstractWebBrowser(id) {
				@Override
				public void openURL(URL url) {
					opened = url;
				}

				@Override
				public boolean close() {
					return true;
				}
			};
		}

		@Override
		public IWebBrowser createBrowser(String id) {
			// Delegates to the four-argument form, so the id is recorded whichever overload is
			// called.
			return createBrowser(0, id, null, null);
		}
	}

	@Test
	public void getLicenseOpensTheDownloadsPageInTheAppcoeBrowser() throws Exception {
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("valtetix.appcoe.plugin.generation.commands.getLicenseCommand", null);
		assertEquals("appcoeId", RecordingBrowserSupport.browserId);
		assertEquals("http://vendor.example/downloads/", String.valueOf(RecordingBrowserSupport.opened));
	}
}
