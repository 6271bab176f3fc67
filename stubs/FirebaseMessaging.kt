// Stand-in for Firebase Cloud Messaging, which needs Google's servers: only what AppViewModel calls.
// The token is a random one made once per process (one app install in a run), handed out as a
// completed Task of the real play-services-tasks package.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    val token: Task<String> get() = Tasks.forResult(installToken)

    companion object {
        private val instance = FirebaseMessaging()
        private val installToken = "stub-" + UUID.randomUUID()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
