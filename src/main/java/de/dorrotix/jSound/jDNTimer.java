/*
 * Runs a daemon java.util.Timer that, once Start is called, fires a jTimerEvent at the given
 * interval to each registered listener, carrying the wall-clock milliseconds since the previous
 * tick. Start does nothing while a task is active, and Stop cancels the task, so the pair can be
 * repeated. Each Start creates a fresh TimerTask, because a cancelled one cannot be scheduled
 * again.
 */
package de.dorrotix.jSound;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

 public class jDNTimer
    {
        /**
         * Daemon thread, so a running timer does not keep the JVM alive.
         */
        private final Timer myTimer = new Timer(true);
        private final List<ITimerListener> alListener = new CopyOnWriteArrayList<ITimerListener>();
        private final int resolution;
        private TimerTask task;
        private long baseTime;
        private final String timerName;

        jDNTimer(String TimerName, int ResolutionMs)
        {
            this.resolution = ResolutionMs;
            this.timerName = TimerName;
        }

        public void addMyListener(ITimerListener listener)
        {
            alListener.add(listener);
        }

        private void FireEvent(long runningTime)
        {
            // One try wraps the whole loop, so an exception from one listener skips the remaining
            // listeners for that tick.
            try
            {
                int i = 0;
                while (i < alListener.size())
                {
                    alListener.get(i).OnTimerEvent(new jTimerEvent(timerName, runningTime));
                    i++;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        private long GetTimeInMilliSeconds()
        {
            return Calendar.getInstance().getTimeInMillis();
        }


        public void Start()
        {
            if (task != null)
                return;

            baseTime = GetTimeInMilliSeconds();

            //Start-Parameter
            // 0... Sofort starten
            // resolution ... Abstand in Millisekunden
            task = new TimerTask()
            {
                @Override
                public void run()
                {
                    long nowTime = GetTimeInMilliSeconds();
                    // Delta since the previous tick, not since Start: the first tick runs at once
                    // and reports about 0, and later ones report roughly the resolution, e.g. near
                    // 100 for 100 ms.
                    long runningTime = nowTime - baseTime;
                    baseTime = nowTime;

                    FireEvent(runningTime);
                }
            };

            myTimer.scheduleAtFixedRate(task, 0, resolution);
        }

        public void Stop()
        {
            if (task == null)
                return;
            // Only the task is cancelled; the Timer itself stays alive for later Start calls.
            myTimer.purge();
            task.cancel();
            task = null;
        }

        
        
        class jTimerEvent
        {
            public final long ms;
            public final String name;

            jTimerEvent(String TimerName, long ms)
            {
                this.ms = ms;
                this.name = TimerName;
            }
        }

        interface ITimerListener
        {
            void OnTimerEvent(jTimerEvent Args);
        }
    }
