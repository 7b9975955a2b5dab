/*
 * Runs batches of Result-producing tasks on a fixed-size pool and collects their results in task
 * order. Core and maximum sizes both equal maxThreads over an unbounded queue, so extra tasks wait
 * instead of adding threads. runTasks must not be called after shutDown, which drops the executor.
 */
package com.solvavo.middleware.connectors;

import com.solvavo.middleware.dataobject.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServiceThreadPooler {
  private static final Log LOG =
      LogFactory.getLog(ServiceThreadPooler.class);
  private static final boolean isDebug = LOG.isDebugEnabled();
  private ThreadPoolExecutor threadPool = null;
  final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

  public ServiceThreadPooler(int maxThreads, int keepAlive) {

    // keepAlive is in milliseconds. With core equal to maximum and core-thread timeout not enabled
    // here, it does not retire threads.
    threadPool =
        new ThreadPoolExecutor(maxThreads, maxThreads, keepAlive,
            TimeUnit.MILLISECONDS, queue);
  }

  public void runTasks(ArrayList taskList, ArrayList results)
      throws InterruptedException, ExecutionException {

    // taskList must hold Callables returning Result. invokeAll blocks until every task has
    // finished.
    List<Future<Result>> futuresTaskList =
        threadPool.invokeAll(taskList);
    if (futuresTaskList != null && !futuresTaskList.isEmpty()) {
      for (Future<Result> futureTask : futuresTaskList) {
        if (isDebug)
          LOG.debug("Task Completed: " + futureTask.isDone());
        // get() rethrows a task's failure as ExecutionException, which stops collection. Results
        // from earlier tasks stay in the list.
        results.add(futureTask.get());
      }
    }
    if (isDebug)
      LOG.debug("Queue List BackLog Count: " + queue.size());
  }

  public void shutDown() {
    try {
      if (threadPool != null) {
        if (isDebug)
          LOG.debug("Closing Object Pool ...");
        threadPool.shutdown();
        if (isDebug)
          LOG.debug("Closed Object Pool successfully ...");
      }
    } finally {
      // A successful shutdown() makes isShutdown true, so this branch runs only if shutdown()
      // threw.
      if (threadPool != null && !threadPool.isShutdown()) {
        if (isDebug)
          LOG.debug(" In finally Closing Object Pool ...");
        threadPool.shutdownNow();
        if (queue != null)
          queue.clear();
        if (isDebug)
          LOG.debug("In finally Closed Object Pool successfully ...");
      }
      // Later shutDown calls become no-ops.
      threadPool = null;
    }
  }
}
