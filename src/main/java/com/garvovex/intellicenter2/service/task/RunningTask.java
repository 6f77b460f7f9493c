package com.garvovex.intellicenter2.service.task;

/**
 * AsyncTasks that implement this interface can be asked if they are currently running by the
 * service before receiving duplicated requests
 */
public interface RunningTask {
  /**
   * Should stay true from start until the work ends; services skip new requests for the same
   * action while it does.
   */
  public boolean isRunning();
}
