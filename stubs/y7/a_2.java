// Stand-in for Poolakey (Cafe Bazaar billing), which cannot be had here: written from its callers.
package y7;

/**
 * Stand-in for Poolakey's PaymentConfiguration (the library is not available here), under the
 * name its callers use: the security check the payment is built with.
 */
public class a_2 {
    public final b_2 localSecurityCheck;

    public a_2(b_2 localSecurityCheck) {
        this.localSecurityCheck = localSecurityCheck;
    }
}
