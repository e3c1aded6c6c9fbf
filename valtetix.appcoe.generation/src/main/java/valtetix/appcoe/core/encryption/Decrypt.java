/*
 * Stand-in: the product's decoder for its encrypted sources (*.enc) is not part of this project,
 * and by the project's rule none is written. This class decodes nothing: it refuses every file
 * with an IOException, which the callers' error paths report.
 */
package valtetix.appcoe.core.encryption;

import java.io.File;
import java.io.IOException;

/**
 * Non-decoding stand-in for the decoder of the encrypted sources.
 */
public class Decrypt {

	/**
	 * Refuses: no decoder is available.
	 * 
	 * @param encFile the encrypted file
	 * @return never returns
	 * @throws IOException always, naming the file
	 */
	public String decrypt_file(File encFile) throws IOException {
		throw new IOException("No decoder is available for " + encFile.getName());
	}
}
