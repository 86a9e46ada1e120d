// Stand-in for the outside billing service (the app store's in-app purchase service), which is not to be had here.
// It answers unpaid: a purchase ends without payment. Only a test's own call to setPaid(true) makes it answer paid.
package billing;

import android.app.Activity;

public final class BillingService {

    public interface PurchaseListener {
        void onPurchaseFinished(String productId, boolean paid);
    }

    private static volatile boolean paid = false;

    private BillingService() {
    }

    // for tests only: the answer the next purchases get
    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    // runs the purchase of productId for activity and tells listener how it ended
    public static void purchase(Activity activity, String productId, PurchaseListener listener) {
        listener.onPurchaseFinished(productId, paid);
    }
}
