/*
 * Refresh callbacks: six take a jRefreshEvent, for end of file, in, out, position, stop and insert
 * end, and one takes a jLevelEvent.
 */
package de.dorrotix.jSound;

public interface IRefreshListener
{
	void OnEofEvent(jRefreshEvent xEvent);
	void OnRefreshInEvent(jRefreshEvent xEvent);
	void OnRefreshOutEvent(jRefreshEvent xEvent);
	void OnRefreshPositionEvent(jRefreshEvent xEvent);
	void OnRefreshStopEvent(jRefreshEvent xEvent);
	void OnInsertAsyncEndEvent(jRefreshEvent xEvent);
	void OnVoiceLevelEvent(jLevelEvent xEvent);
}
