/*
 * Pairs a billing response code with a message; code 0 is success and every other code is failure.
 */
package unnamed;

public final class BillingResult {
	public int responseCode;
	String message;

	public BillingResult(int code, String message) {
		responseCode = code;
		// A null or blank message falls back to the code's own text; otherwise that text is
		// appended in parentheses.
		if (message == null || message.trim().length() == 0)
			this.message = IabHelper.responseText(code);
		else
			this.message = message + " (response: " +
					IabHelper.responseText(code) + ")";
	}

	public final boolean isSuccess() {
		return responseCode == 0;
	}

	public final boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public final String toString() {
		return "IabResult: " + message;
	}
}
