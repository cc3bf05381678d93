package rallero;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Runs the device tasks on at most maxThreads threads at a time.
 */
public class ThreadPoolExec
{
    private final ExecutorService pool;

    public ThreadPoolExec(int maxThreads)
    {
        pool = Executors.newFixedThreadPool(maxThreads);
    }

    public void ejecutarEnPool(Runnable tarea)
    {
        pool.execute(tarea);
    }

    /**
     * Returns once every task handed in has ended; the pool takes no more tasks afterwards.
     */
    public void esperarEjecucionThreads() throws InterruptedException
    {
        pool.shutdown();
        pool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
    }
}
