/*
 * Verifies a SHA1withRSA signature over a string, with the X.509 public key and the signature both
 * given as Base64 text.
 */
package unnamed;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public final class SignatureVerifier {
    /**
     * Key errors become unchecked exceptions, so a bad key string throws out of verify instead of
     * returning false.
     */
    private static PublicKey decodePublicKey(String key) {
        try {
            byte[] data = Base64Codec.decode(key);
            var spec = new X509EncodedKeySpec(data);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            return kf.generatePublic(spec);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException(e);
        } catch (VerificationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static boolean verify(String key, String data, String sig) {
        // Null data or an empty signature fails before the key is decoded.
        if (data == null) 
        	return false;
        if (!TextUtils.isEmpty(sig)) {
            PublicKey publicKey = decodePublicKey(key);
            return verifySignature(publicKey, data, sig);
        }
        return false;
    }

    private static boolean verifySignature(PublicKey pubKey, String data, String base64Sig) {
        try {
            var s = Signature.getInstance("SHA1withRSA");
            s.initVerify(pubKey);
            // getBytes uses the platform default charset, so data must encode to the same bytes
            // that were signed.
            s.update(data.getBytes());
            return s.verify(Base64Codec.decode(base64Sig));
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeyException e) {
        } catch (SignatureException e) {
        } catch (VerificationException e) {
        }
        // Algorithm, key, signature and Base64 errors all fall through to false.
        return false;
    }
}
