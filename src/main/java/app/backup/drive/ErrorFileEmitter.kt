package app.backup.drive

import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import java.io.File

/**
 * Emits an [error] when a consumer subscribes.
 *
 * @param error The error to be emitted when a consumer subscribes to this observable.
 */
class ErrorFileEmitter(private val error: Throwable) : FlowableOnSubscribe<File> {
    /**
     * Fails every subscriber straight away, so the error enters the same error path as a real
     * backup.
     */
    override fun subscribe(subscriber: FlowableEmitter<File>) {
        subscriber.onError(error)
    }
}
