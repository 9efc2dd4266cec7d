/*
 * Callbacks that SubscriberWrapper forwards an Rx subscription's start, item and error to.
 */
package com.galnebex.module

interface SubscriberListener<T> {

  fun onStart()

  fun onNext(t: T)

  fun onError(e: Throwable)

}
