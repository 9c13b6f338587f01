// Stand-in for the checkout billing library's RequestListener (the Play store's billing service is not available here).
package org.solovyev.android.checkout;

public interface RequestListener<R> {
    void onSuccess(R result);

    void onError(int response, Exception e);
}
