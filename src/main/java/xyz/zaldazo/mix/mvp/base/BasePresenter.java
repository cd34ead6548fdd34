/*
 * Base presenter: it holds the view and collects the presenter's Rx subscriptions in one
 * CompositeSubscription so that a single call can end them all.
 */
package xyz.zaldazo.mix.mvp.base;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Holds the view and every subscription the presenter starts; onStop ends them all.
 */
public class BasePresenter<V extends BaseView> {
    protected V mView;
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public BasePresenter(V view) {
        this.mView = view;
    }

    protected void addSubscription(Subscription subscription) {
        // Subclasses route each request's subscription through here so onStop can end it.
        mCompositeSubscription.add(subscription);
    }

    protected void onStop() {
        // A CompositeSubscription that has been unsubscribed also ends any subscription added
        // later, so a stopped presenter can't be restarted.
        mCompositeSubscription.unsubscribe();
    }
}
