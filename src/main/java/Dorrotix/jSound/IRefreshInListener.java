/*
 * Implementers are handed a jRefreshInEvent through the single OnRefreshInEvent method.
 */
package Dorrotix.jSound;

public interface IRefreshInListener {
    public void OnRefreshInEvent(jRefreshInEvent event);
    }
