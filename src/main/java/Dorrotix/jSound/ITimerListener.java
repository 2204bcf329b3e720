/*
 * Implementers handle a jTimerEvent, passed as pevent, in OnTimerEvent.
 */
package Dorrotix.jSound;

public interface ITimerListener {
 public void OnTimerEvent(jTimerEvent pevent);
}
