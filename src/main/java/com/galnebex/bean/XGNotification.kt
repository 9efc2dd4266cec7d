/*
 * Holds one notification record in mutable fields: the no-argument constructor leaves every field
 * at its default, while the other constructor sets all seven at once.
 */
package com.galnebex.bean

class XGNotification {

    var id: Int? = null
    /**
     * Non-null and defaults to 0, unlike id, which stays null until set.
     */
    var msg_id: Long = 0
    var title: String? = null
    var content: String? = null
    var activity: String? = null
    var notificationActionType: Int = 0
    var update_time: String? = null

    constructor()

    constructor(id: Int?, msg_id: Long?, title: String, content: String, activity: String,
                notificationActionType: Int, update_time: String) {
        this.id = id
        // The parameter is nullable but is required here: passing null throws NullPointerException
        // and the object is never built.
        this.msg_id = msg_id!!
        this.title = title
        this.content = content
        this.activity = activity
        this.notificationActionType = notificationActionType
        this.update_time = update_time
    }
}
