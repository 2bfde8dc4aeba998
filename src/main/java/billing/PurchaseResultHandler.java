package billing;

import data.BookPackage;

/**
 * The end of a package purchase as PurchaseHelper reports it.
 */
public interface PurchaseResultHandler {
    void onUserCancel();

    /** The package bought; null when the bought product matches no package. */
    void onPurchased(BookPackage purchasedPackage);
}
