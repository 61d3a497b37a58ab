/*
 * Thin wrappers over android.util.Base64 with the DEFAULT flag, for callers that encode and decode
 * strings.
 */
package dallaVex;

/**
 * Base64编解码（DEFAULT标志，编码结果可能带换行，调用方会去掉"\r\n"）
 */
public class Base64 {

	public static String encodeToString(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.DEFAULT);
	}

	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
