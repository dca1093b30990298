package unnamed;

/**
 * Thrown by Base64Codec when its input is not valid base64.
 */
public final class VerificationException extends Exception {
    public VerificationException(String message, Throwable cause) {
        super(message, cause);
    }
}
