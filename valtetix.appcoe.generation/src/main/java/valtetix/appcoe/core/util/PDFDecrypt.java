/*
 * Stand-in for the product's decoder of its encrypted PDF manuals, which is not part of this
 * project; it decodes nothing: decrypt() writes nothing, reports that no decoder is available to
 * the Eclipse log (through AppCOEException) and returns.
 */
package valtetix.appcoe.core.util;

import java.io.IOException;

/**
 * Non-decoding stand-in for the decoder of the encrypted PDF manuals.
 */
public class PDFDecrypt {

	/**
	 * Only the input path is kept, for the reported message; the key and output path are not
	 * stored.
	 */
	private final String inputPath;

	/**
	 * @param publicKeyHex hex-encoded public key of the manuals (unused: nothing is decoded)
	 * @param inputPath the encrypted manual
	 * @param outputPath where the decoded manual would go (nothing is written)
	 */
	public PDFDecrypt(String publicKeyHex, String inputPath, String outputPath) {
		this.inputPath = inputPath;
	}

	/**
	 * Refuses: reports that no decoder is available for the input and leaves every file as it is.
	 */
	public void decrypt() {
		// Nothing is thrown to the caller; the log entry is the only result.
		new AppCOEException(new IOException("No decoder is available for " + inputPath));
	}
}
