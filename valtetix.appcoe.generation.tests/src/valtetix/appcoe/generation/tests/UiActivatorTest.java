package valtetix.appcoe.generation.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

import valtetix.appcoe.generation.Activator;

public class UiActivatorTest {

	@Test
	public void bundleStartsInTheWorkbench() throws Exception {
		assertTrue(PlatformUI.isWorkbenchRunning());
		Bundle bundle = Platform.getBundle(Activator.PLUGIN_ID);
		bundle.start(Bundle.START_TRANSIENT);
		assertEquals(Bundle.ACTIVE, bundle.getState());
		assertEquals(bundle, Activator.getDefault().getBundle());
	}
}
