/*
 * A process-wide event bus: post pushes an object into one subject, and toObservable filters that
 * stream by class for each subscriber.
 */
package xyz.zaldazo.mix.helper;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Event bus: post an object, and every subscriber of its class gets it.
 */
public class RxBusHelper {
    private static final RxBusHelper sDefault = new RxBusHelper();
    /**
     * SerializedSubject lets post be called from any thread; PublishSubject gives subscribers only
     * events posted after they subscribe, with no replay.
     */
    private final Subject<Object, Object> mBus = new SerializedSubject<>(PublishSubject.create());

    public static RxBusHelper getDefault() {
        return sDefault;
    }

    public void post(Object o) {
        mBus.onNext(o);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        // ofType filters by instanceof, so subscribers of a superclass also get its subclasses.
        return mBus.ofType(eventType);
    }
}
