/*
 * Single-method callback that delivers a jRefreshOutEvent to OnRefreshOutEvent.
 */
package Dorrotix.jSound;

public interface IRefreshOutListener {
    public void OnRefreshOutEvent(jRefreshOutEvent event);
    }
