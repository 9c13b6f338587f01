package app.backup.drive

import java.io.File

/**
 * Emits an [error] when a consumer subscribes.
 *
 * @param error The error to be emitted when a consumer subscribes to this observable.
 */
class ErrorFileEmitter(private val error: Throwable) : l.b.e<File> {
    /**
     * Fails every subscriber straight away, so the error enters the same error path as a real
     * backup.
     */
    override fun a(subscriber: l.b.d<File>) {
        (subscriber as l.b.o.e.a.b_2.a<*>).f(error)
    }
}
