package unnamed;

import android.util.Base64;

/**
 * Decodes the base64 text of billing keys and signatures.
 */
public final class Base64Codec {
    /**
     * Bad base64 throws VerificationException, so callers treat it as a failed check.
     */
    public static byte[] decode(String s) throws VerificationException {
        try {
            return Base64.decode(s, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new VerificationException("Bad base64: " + s, e);
        }
    }
}
