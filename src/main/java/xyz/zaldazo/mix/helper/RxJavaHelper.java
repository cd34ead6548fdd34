/*
 * Retry policy for Rx chains, given to retryWhen.
 */
package xyz.zaldazo.mix.helper;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public class RxJavaHelper {
    /**
     * For retryWhen: resubscribes after delayMillis, at most maxRetries times, then passes the
     * error on.
     */
    public static class RetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {
        private final int maxRetries;
        private final int delayMillis;
        private int retryCount;

        public RetryWithDelay(int maxRetries, int delayMillis) {
            this.maxRetries = maxRetries;
            this.delayMillis = delayMillis;
        }

        @Override
        public Observable<?> call(Observable<? extends Throwable> attempts) {
            return attempts.flatMap(new Func1<Throwable, Observable<?>>() {
                @Override
                public Observable<?> call(Throwable throwable) {
                    // retryCount is never reset, so the limit counts every error this instance has
                    // seen. With maxRetries 3 and delayMillis 1000, errors one to three each
                    // resubscribe after one second, and the fourth error reaches the subscriber.
                    if (++retryCount <= maxRetries) {
                        // A timer item tells retryWhen to resubscribe once it fires.
                        return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
                    }
                    return Observable.error(throwable);
                }
            });
        }
    }
}
