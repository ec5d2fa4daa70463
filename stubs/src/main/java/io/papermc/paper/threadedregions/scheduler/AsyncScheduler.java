// Stand-in for the Paper server/API, written for CombatBlock.
package io.papermc.paper.threadedregions.scheduler;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.plugin.java.JavaPlugin;

public class AsyncScheduler {

    /**
     * Shares one thread with entity tasks, unlike Paper's async worker pool.
     */
    public ScheduledTask runAtFixedRate(JavaPlugin plugin, Consumer<ScheduledTask> task, long initialDelay, long period, TimeUnit unit) {
        ScheduledTask scheduled = new ScheduledTask();
        scheduled.future = ScheduledTask.SERVER_THREAD.scheduleAtFixedRate(() -> task.accept(scheduled), initialDelay, period, unit);
        return scheduled;
    }
}
