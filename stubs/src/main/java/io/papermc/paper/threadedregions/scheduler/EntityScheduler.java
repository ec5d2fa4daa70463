// Stand-in for the Paper server/API, written for CombatBlock.
package io.papermc.paper.threadedregions.scheduler;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;
import org.bukkit.plugin.java.JavaPlugin;

/** Runs a task for an entity unless the entity is gone by then; a tick is 50 ms. */
public class EntityScheduler {

    private final Entity entity;

    public EntityScheduler(Entity entity) {
        this.entity = entity;
    }

    public ScheduledTask run(JavaPlugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        return runDelayed(plugin, task, retired, 0);
    }

    /**
     * Never null here; Paper returns null once the entity is removed.
     */
    public ScheduledTask runDelayed(JavaPlugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks) {
        ScheduledTask scheduled = new ScheduledTask();
        scheduled.future = ScheduledTask.SERVER_THREAD.schedule(() -> {
            if (entity.isValid()) task.accept(scheduled);
            else if (retired != null) retired.run();
        }, delayTicks * 50, TimeUnit.MILLISECONDS);
        return scheduled;
    }
}
