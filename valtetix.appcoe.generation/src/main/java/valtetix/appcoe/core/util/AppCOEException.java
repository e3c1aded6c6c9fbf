package valtetix.appcoe.core.util;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import valtetix.appcoe.generation.Activator;

/**
 * Wraps an error. Many callers build it and handle the error no further, so the constructor itself
 * reports the wrapped error to the plug-in's Eclipse log.
 */
public class AppCOEException extends Exception {

	private static final long serialVersionUID = 1L;

	public AppCOEException(Throwable cause) {
		super(cause);
		// Building this exception is what writes the log entry. A cause without a message is
		// logged with the text "null", and a null cause throws here.
		ILog.of(Activator.class).log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, String.valueOf(cause.getMessage()), cause));
	}
}
