/*
 * Process-wide static holder of three work-stealing pools: a general pool used by execute,
 * executeAndWaitEnd and call, and two pools handed out only through their getters.
 * executeAndWaitEnd blocks its caller until every submitted runnable has finished, whether or not
 * it threw. stop shuts down all three and then waits on each in turn; afterwards execute silently
 * drops new work because it checks the shutdown state, while call and executeAndWaitEnd submit
 * without that check and so hit the executor's rejection.
 */
package utils;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutor {

    /**
     * Parallelism is one less than the processor count but never below 1, e.g. 8 processors give 7
     * and a single processor gives 1.
     */
    private static final ExecutorService threadPoolExecutor     = Executors.newWorkStealingPool(Math.max(1, Runtime.getRuntime().availableProcessors() - 1));
    private static final ExecutorService imageProcessingExecutor= Executors.newWorkStealingPool(Math.max(1, Runtime.getRuntime().availableProcessors() - 1));
    private static final ExecutorService imageSaverExecutor     = Executors.newWorkStealingPool(Math.max(1, Runtime.getRuntime().availableProcessors() - 1));

    public static void execute(Runnable r) {
        if(!threadPoolExecutor.isShutdown() && !threadPoolExecutor.isTerminated())
            threadPoolExecutor.execute(r);
    }
    
    public static void  execute(Collection<Runnable> runnables) {
    	if(!threadPoolExecutor.isShutdown() && !threadPoolExecutor.isTerminated())
    		for(Runnable r : runnables)
    			threadPoolExecutor.execute(r);
    }

    public static void executeAndWaitEnd(Collection<Runnable> runnables) throws InterruptedException {

    	// One count per runnable; an empty collection gives a count of zero and await returns at
    	// once.
    	CountDownLatch countDownLatch = new CountDownLatch(runnables.size());
    	for(Runnable r : runnables) {
    		threadPoolExecutor.execute(() -> {
    			try {
    				r.run();
    			} catch(Exception e) {
    				e.printStackTrace();
    			} finally {
    				// Counting down in finally releases the waiting caller even when a task
    				// throws; without it await could block forever.
    				countDownLatch.countDown();
    			}
    		});
    	}
 
    	countDownLatch.await();
    }
    
    public static <T> Future<T> call(Callable<T> callable) {
        return threadPoolExecutor.submit(callable);
    }

    public static Future<?> call(Runnable r) {
        return threadPoolExecutor.submit(r);
    }

    public static void stop() {
        threadPoolExecutor.shutdown();
        imageProcessingExecutor.shutdown();
        imageSaverExecutor.shutdown();
        try {
            // Waits are sequential, so stop can take up to about 30 seconds, and it returns even
            // if tasks are still running after the timeouts.
            threadPoolExecutor.awaitTermination(10, TimeUnit.SECONDS);
            imageProcessingExecutor.awaitTermination(10, TimeUnit.SECONDS);
            imageSaverExecutor.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    public static Executor getExecutor() {
        return threadPoolExecutor;
    }

    public static Executor getImageProcessingExecutor() {
        return imageProcessingExecutor;
    }

    public static Executor getImageSaverExecutor() {
        return imageSaverExecutor;
    }

}
