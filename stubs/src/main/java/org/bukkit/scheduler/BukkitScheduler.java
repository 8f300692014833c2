// Stand-in for the Bukkit API: the server's tick scheduler. Sync tasks run on the thread that
// calls tick() (the main thread); async tasks run on a pool of daemon threads.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable body;
        final long period;
        long nextRun;
        volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable body, long nextRun, long period) {
            this.id = id;
            this.owner = owner;
            this.body = body;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private final List<Future<?>> asyncTasks = new ArrayList<>();
    private final ExecutorService asyncPool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Scheduler async");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;
    private int nextId = 1;

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0L, -1L);
    }

    /** The first run comes after the delay (at least the next tick), then every period ticks. */
    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task scheduled = new Task(nextId++, plugin, task, currentTick + Math.max(1L, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public synchronized BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Task scheduled = new Task(nextId++, plugin, task, currentTick, -1L);
        asyncTasks.add(asyncPool.submit(() -> run(scheduled)));
        return scheduled;
    }

    public synchronized void cancelTasks(Plugin plugin) {
        for (Task task : tasks) {
            if (task.owner == plugin) {
                task.cancel();
            }
        }
    }

    /** One server tick: runs every sync task that is due, in the order they were scheduled. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            tasks.removeIf(task -> task.cancelled);
            for (Task task : tasks) {
                if (task.nextRun <= currentTick) {
                    due.add(task);
                }
            }
            due.sort(Comparator.comparingInt(task -> task.id));
        }
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            run(task);
            synchronized (this) {
                if (task.period > 0) {
                    task.nextRun += task.period;
                } else {
                    task.cancelled = true;
                }
            }
        }
    }

    /** Waits until every async task started so far, and any it started in turn, has finished. */
    public void awaitAsync() {
        while (true) {
            Future<?> next;
            synchronized (this) {
                asyncTasks.removeIf(Future::isDone);
                if (asyncTasks.isEmpty()) {
                    return;
                }
                next = asyncTasks.get(0);
            }
            try {
                next.get();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void run(Task task) {
        try {
            task.body.run();
        } catch (RuntimeException e) {
            task.owner.getLogger().log(Level.WARNING, "Task #" + task.id + " for " + task.owner.getName()
                    + " generated an exception", e);
        }
    }
}
