// Stand-in for the Paper server/API, written for CombatBlock.
package io.papermc.paper.threadedregions.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

public class ScheduledTask {

    /** One server thread runs every scheduled task. */
    static final ScheduledExecutorService SERVER_THREAD = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "Server thread");
        thread.setDaemon(true);
        return thread;
    });

    Future<?> future;

    public void cancel() {
        future.cancel(false);
    }
}
