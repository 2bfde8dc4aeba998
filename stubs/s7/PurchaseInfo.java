// Stand-in for Poolakey (Cafe Bazaar billing), which cannot be had here: written from its callers.
package s7;

/**
 * Stand-in for Poolakey's PurchaseInfo (the library is not available here): one purchase the
 * store reports as made, by order id and product id.
 */
public class PurchaseInfo {
    public final String orderId;
    public final String productId;

    public PurchaseInfo(String orderId, String productId) {
        this.orderId = orderId;
        this.productId = productId;
    }
}
