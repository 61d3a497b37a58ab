// Stand-in for TiffBitmapFactory (org.beyka.tiffbitmapfactory), a native library Maven Central
// does not serve: one of the errors its decoder throws.
package org.beyka.tiffbitmapfactory.exceptions;

public class DecodeTiffException extends RuntimeException {
	public DecodeTiffException(String message) {
		super(message);
	}
}
