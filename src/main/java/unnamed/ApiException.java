/*
 * Checked exception carrying a BillingResult built from a response code and message; that message
 * also becomes the exception message, with an optional cause.
 */
package unnamed;

public final class ApiException extends Exception {
   BillingResult error;

   public ApiException(int response, String message) {
      this(new BillingResult(response, message));
   }

   public ApiException(int response, String message, Exception cause) {
      this(new BillingResult(response, message), cause);
   }

   private ApiException(BillingResult result) {
      this(result, null);
   }

   private ApiException(BillingResult result, Exception cause) {
      super(result.message, cause);
      this.error = result;
   }
}
