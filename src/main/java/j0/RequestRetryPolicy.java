package j0;

import com.android.volley.DefaultRetryPolicy;

/**
 * The app's retry policy: Volley's default retries and back-off with the given timeout.
 */
public class RequestRetryPolicy extends DefaultRetryPolicy {

    public RequestRetryPolicy(int timeoutMs) {
        super(timeoutMs, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
    }
}
