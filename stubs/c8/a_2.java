// Stand-in for Poolakey (Cafe Bazaar billing), which cannot be had here: written from its callers.
package c8;

/**
 * Stand-in for Poolakey's PurchaseRequest (the library is not available here), under the name its
 * callers use: the product to buy, the developer payload and the dynamic price token.
 */
public class a_2 {
    public final String productId;
    public final String payload;
    public final String dynamicPriceToken;

    public a_2(String productId, String payload, String dynamicPriceToken) {
        this.productId = productId;
        this.payload = payload;
        this.dynamicPriceToken = dynamicPriceToken;
    }
}
