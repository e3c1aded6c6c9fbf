/*
 * Stand-in for the product's decoder of its encrypted sources (*.enc), which is not part of this
 * project; it decodes nothing: it refuses every file with an IOException, which the callers' error
 * paths report.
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
		// Always throws; the message names the file by its name only, not its path.
		throw new IOException("No decoder is available for " + encFile.getName());
	}
}
