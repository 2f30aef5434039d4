// Stands in for Paper's ScheduledTask: a handle to a task on the server's schedulers.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
    CancelledState cancel();

    enum CancelledState { CANCELLED_BY_CALLER, CANCELLED_ALREADY, ALREADY_EXECUTED }
}
