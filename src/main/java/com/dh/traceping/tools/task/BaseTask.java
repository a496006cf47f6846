package com.dh.traceping.tools.task;

import com.dh.logsdk.log.Log;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A task of one queue run one at a time on one worker thread, higher priority first, then in order
 * of enqueue; each task is given duration ms before the next one starts.
 */
public abstract class BaseTask implements Comparable<BaseTask> {
    private static final PriorityBlockingQueue<BaseTask> queue = new PriorityBlockingQueue<>();
    private static final AtomicLong counter = new AtomicLong();
    private static Thread worker;

    protected long duration;
    private TaskPriority priority = TaskPriority.DEFAULT;
    private final long order = counter.incrementAndGet();

    public void setPriority(TaskPriority priority) {
        this.priority = priority;
    }

    public abstract void doTask();

    public void enqueue() {
        queue.add(this);
        synchronized (BaseTask.class) {
            if (worker == null) {
                worker = new Thread(BaseTask::work, "task-queue");
                worker.setDaemon(true);
                worker.start();
            }
        }
    }

    private static void work() {
        while (true) {
            try {
                BaseTask task = queue.take();
                try {
                    task.doTask();
                } catch (Exception e) {
                    Log.e("task failed: " + e);
                }
                Thread.sleep(task.duration);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public int compareTo(BaseTask o) {
        return priority != o.priority ? o.priority.compareTo(priority) : Long.compare(order, o.order);
    }
}
