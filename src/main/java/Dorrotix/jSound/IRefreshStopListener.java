/*
 * Single-method callback; OnRefreshStopEvent receives the delivered jRefreshStopEvent.
 */
package Dorrotix.jSound;

public interface IRefreshStopListener {
    public void OnRefreshStopEvent(jRefreshStopEvent event);
    }
