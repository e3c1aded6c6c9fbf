package valtetix.appcoe.generation.core;

import java.io.File;

/**
 * One searchable API: name is matched in source lines, filename is the file to pull in from paths.
 */
final class ProductSearch {

	String product;
	String name;
	String filename;
	File[] paths;

	ProductSearch(String product, String filename, String name, File[] paths) {
		this.product = product;
		this.name = name;
		this.paths = paths;
		this.filename = filename;

	}

}
