/*
 * One serialized PublishProcessor shared by the whole app: post() pushes any object and
 * observable() hands out that same processor, so each subscriber filters events by type itself.
 */
package cn.ixtatia.bookkeeping.app;

import io.reactivex.Flowable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

/**
 * App-wide event bus. Posted events go to every current subscriber; nothing is replayed to later
 * ones.
 */
public class RxBus {
    private static final RxBus INSTANCE = new RxBus();

    /**
     * toSerialized() lets post() be called from several threads without breaking the processor's
     * rule of one signal at a time.
     */
    private final FlowableProcessor<Object> bus = PublishProcessor.create().toSerialized();

    private RxBus() {
    }

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    /**
     * A PublishProcessor signals MissingBackpressureException to a subscriber that has not
     * requested more items when an event arrives.
     */
    public Flowable<Object> observable() {
        return bus;
    }
}
