/*
 * Adapts a SubscriberListener to an RxJava Subscriber for a single value: after the first onNext
 * it unsubscribes, and completion is ignored.
 */
package com.galnebex.module

import rx.Subscriber

class SubscriberWrapper<T> constructor(private val subscriber: SubscriberListener<T>) : Subscriber<T>() {

  override fun onStart() {
    super.onStart()
    subscriber.onStart()
  }

  override fun onError(e: Throwable?) {
    // Anything the listener throws here is swallowed.
    try {
      subscriber.onError(e!!)
    } catch (e1: Throwable) {
    }

  }

  override fun onNext(t: T) {
    subscriber.onNext(t)
    if (!isUnsubscribed) {
      unsubscribe()
    }
  }

  override fun onCompleted() {
  }
}
