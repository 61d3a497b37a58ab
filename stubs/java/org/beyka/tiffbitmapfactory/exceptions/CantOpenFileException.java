// Stand-in for TiffBitmapFactory (org.beyka.tiffbitmapfactory), a native library Maven Central
// does not serve: one of the errors its decoder throws.
package org.beyka.tiffbitmapfactory.exceptions;

public class CantOpenFileException extends RuntimeException {
	public CantOpenFileException(String message) {
		super(message);
	}
}
