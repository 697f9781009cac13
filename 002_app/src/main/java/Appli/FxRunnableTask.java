/*
 * Runs a task on the FX thread for FxThreadRunner, stores any Throwable in the shared holder and
 * then signals the waiting thread. The signal is sent while the lock is held, as Condition
 * requires, and the lock is released last.
 */
package Appli;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

final class FxRunnableTask implements Runnable {

    final Lock lock;

    final Runnable task;

    final ThrowableHolder holder;

    final Condition done;

    FxRunnableTask(Lock lock, Runnable task, ThrowableHolder holder, Condition done) {
        this.lock = lock;
        this.task = task;
        this.holder = holder;
        this.done = done;
    }

    @Override
    public void run() {
        lock.lock();
        try {
            task.run();
        } catch (Throwable t) {
            holder.error = t;
        }
        finally {
            try {
                done.signal();
            }
            finally {
                lock.unlock();
            }
        }
    }
}
