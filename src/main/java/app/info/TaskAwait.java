/*
 * Static helpers around the async Task type. awaitTask blocks for a bounded time and turns the
 * task's final state into a return value or an exception. awaitLatch waits out a deadline even
 * when interrupted. callOnExecutor runs a task-producing callable on an executor and mirrors its
 * outcome, and the forwardFirst methods settle one task from whichever of two sources finishes
 * first.
 */
package app.info;

import android.os.Looper;

import async.Continuation;
import async.Task;
import async.TaskCompletionSource;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class TaskAwait {

    /**
     * Continuations from awaitTask run on this shared executor, so the latch is counted down
     * without needing the waiting thread.
     */
    private static final ExecutorService executor =
            ThreadPools.newExecutor("awaitEvenIfOnMainThread task continuation executor");

    public static Object awaitTask( Task task) throws InterruptedException, TimeoutException {
        final CountDownLatch latch=new CountDownLatch(1);
        task.continueWith( executor, (t) -> {
                    latch.countDown();
                    return null;
                });
        // The main thread waits at most 3 seconds and other threads 4; the latch result is
        // ignored, and the task's state decides the outcome.
        if(Looper.getMainLooper()==Looper.myLooper()){
            latch.await(3, TimeUnit.SECONDS);
        }else{
            latch.await(4, TimeUnit.SECONDS);
        }
        // Completed gives the result, cancelled throws CancellationException, faulted throws
        // IllegalStateException wrapping the error, and a task still pending falls through to
        // TimeoutException.
        if(task.isCompleted()){
            return task.getResult();
        }else{
            if(task.isCancelled()){
                throw new CancellationException("Task is already canceled");
            }
            if(task.isFaulted()){
                throw new IllegalStateException( task.getError());
            }
        }
        throw new TimeoutException();
    }

    public static boolean awaitLatch(CountDownLatch latch, long timeout, TimeUnit unit) {
        boolean interrupted = false;
        try {
            long remainingNanos = unit.toNanos(timeout);
            // The deadline is fixed once, so each retry waits only for what is left; for example,
            // a 5 second timeout interrupted after 2 seconds retries with about 3 seconds.
            long end = System.nanoTime() + remainingNanos;

            while (true) {
                try {
                    // CountDownLatch treats negative timeouts just like zero.
                    return latch.await(remainingNanos, TimeUnit.NANOSECONDS);
                } catch (InterruptedException e) {
                    interrupted = true;
                    remainingNanos = end - System.nanoTime();
                }
            }
        } finally {
            if (interrupted) {
                // The interrupt is swallowed while waiting but restored before returning, so
                // callers still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    public static  Task callOnExecutor( Executor executor,  Callable callable) {
        TaskCompletionSource tcs = new TaskCompletionSource();
        // Both the call and the cast to Task run on the executor, and an exception from either
        // becomes the returned task's error.
        executor.execute(() -> {
                try {
                    ((Task) callable.call()).continueWith( executor,
                           (t)-> {
                                    // Without a result and with a null error, for example a
                                    // cancellation, tcs is never set and the returned task stays
                                    // pending.
                                    if(t.isCompleted()){
                                        tcs.setResult(t.getResult());
                                    }else{
                                        if(t.getError()!=null){
                                            tcs.setError(t.getError());
                                        }
                                    }
                                    return null;
                                });
                } catch (Exception e) {
                    tcs.setError(e);
                }
        });
        return tcs.getTask();
    }

    public static  Task forwardFirst( Task source1,  Task source2) {
       TaskCompletionSource tcs = new TaskCompletionSource();

        // One continuation serves both sources; the trySet methods let the first finisher settle
        // tcs while the later one is ignored instead of failing.
        Continuation continuation = (t) -> {
            if(t.isCompleted()){
                tcs.trySetResult(t.getResult());
            }else{
                if(t.getError()!=null){
                    tcs.trySetError(t.getError());
                }
            }

            return null;
        };
        source1.continueWith(continuation);
        source2.continueWith(continuation);
        return tcs.getTask();
    }

    public static  Task forwardFirstOn( Executor executor,  Task source1,  Task source2) {
        TaskCompletionSource tcs = new TaskCompletionSource();

        Continuation continuation = (t) -> {
            if(t.isCompleted()){
                tcs.trySetResult(t.getResult());
            }else{
                if(t.getError()!=null){
                    tcs.trySetError(t.getError());
                }
            }
            return null;
        };
        // Same as forwardFirst, except both continuations run on the given executor.
        source1.continueWith(executor,continuation);
        source2.continueWith(executor,continuation);
        return tcs.getTask();
    }
}
