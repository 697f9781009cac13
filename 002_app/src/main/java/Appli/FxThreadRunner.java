/*
 * Runs an action on the JavaFX application thread and blocks until it finishes, so callers on any
 * thread get synchronous behaviour. A failure surfaces as an undeclared ExecutionException
 * wrapping the cause.
 */
package Appli;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javafx.application.Platform;

public class FxThreadRunner {

    public static void runOnFxThread(Runnable action) {
        try {
            if (Platform.isFxApplicationThread()) {
                try {
                    action.run();
                }
                catch (Exception e) {
                    throw new ExecutionException(e);
                }
            } else {
                Lock lock = new ReentrantLock();
                Condition condition = lock.newCondition();
                ThrowableHolder throwableHolder = new ThrowableHolder();
                // The lock is taken before the task is posted, so the FX side cannot signal until
                // await releases the lock, and the wakeup cannot be missed.
                lock.lock();
                try {
                    Platform.runLater(new FxRunnableTask(lock, action, throwableHolder, condition));
                    condition.await();
                    if (throwableHolder.error != null) {
                        throw new ExecutionException(throwableHolder.error);
                    }
                }
                finally {
                    lock.unlock();
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * relance l'exception telle quelle sans avoir à la déclarer
     */
    private static<T extends Throwable>RuntimeException rethrow(Throwable t) throws T {
        // The unchecked cast is erased, so a checked Throwable leaves without a throws clause. The
        // RuntimeException return type only lets callers write "throw rethrow(e)".
        throw (T)t;
    }
}
