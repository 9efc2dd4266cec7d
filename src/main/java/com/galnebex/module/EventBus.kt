/*
 * Process-wide event bus: post feeds a serialized publish subject, so events posted from any
 * thread reach only those subscribed to events at that moment.
 */
package com.galnebex.module

import com.galnebex.base.BaseEvent
import rx.Observable
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject

object EventBus {

    private val eventSubject = SerializedSubject<BaseEvent, BaseEvent>(PublishSubject.create<BaseEvent>())

    fun post(event: BaseEvent) {
        eventSubject.onNext(event)
    }

    val events: Observable<BaseEvent>
        get() = eventSubject
}
