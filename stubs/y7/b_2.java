// Stand-in for Poolakey (Cafe Bazaar billing), which cannot be had here: written from its callers.
package y7;

/**
 * Stand-in for Poolakey's SecurityCheck (the library is not available here), under the names its
 * callers use: a_2 = SecurityCheck.Enable, carrying the store's public RSA key.
 */
public abstract class b_2 {
    public static class a_2 extends b_2 {
        public final String rsaPublicKey;

        public a_2(String rsaPublicKey) {
            this.rsaPublicKey = rsaPublicKey;
        }
    }
}
