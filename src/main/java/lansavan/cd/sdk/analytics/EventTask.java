/*
 * Runs a queue-draining loop for analytics events. addEvent enqueues an EventDefine under the
 * queue lock, and run, on its own thread, takes at most one event per pass and dispatches it by
 * type to the AnalyticsCenter passed to the constructor. An event that lacks a field its type
 * needs is dropped without notice.
 */
package lansavan.cd.sdk.analytics;

import java.util.LinkedList;
import java.util.Queue;

public class EventTask implements Runnable {
    /**
     * A plain LinkedList; addEvent and run use it from different threads and lock on it.
     */
    private Queue<EventDefine> mTaskQueue;
    private AnalyticsCenter mAnalyticsCenter;
    public EventTask(AnalyticsCenter center){
        mAnalyticsCenter = center;
        if(mTaskQueue==null){
            mTaskQueue = new LinkedList<>();
        }
    }
    public void addEvent(EventDefine event){
        if(mTaskQueue!=null){
            synchronized (mTaskQueue){
                mTaskQueue.offer(event);
            }
        }
    }
    @Override
    public void run() {
        while (true){
            try {
                EventDefine event = null;
                // The lock covers only the poll, so sendEvent runs unlocked and addEvent never
                // waits for a send to finish.
                synchronized (mTaskQueue){
                    if(mTaskQueue.size()>0){
                        event = mTaskQueue.poll();
                    }
                }
                if(event!=null){
                    sendEvent(event);
                }
                // The pause follows every pass, empty or not, so at most one event is sent per 400
                // ms; five queued events take about two seconds to drain.
                Thread.sleep(400);
            }catch (InterruptedException ex){
                ex.printStackTrace();
            }
        }
    }
    private void sendEvent(EventDefine eventDefine){
        if(eventDefine!=null){
            if(eventDefine.Type ==null)
                return;
            switch (eventDefine.Type){
                case NORMAL_EVENT:
                {
                    if(eventDefine.EventKey!=null&&eventDefine.EventValue!=null){
                        mAnalyticsCenter.SendAnalyticsEventForTask(eventDefine.EventKey,eventDefine.EventValue);
                    }
                }
                break;
                case PROPERTY_EVENT:
                {
                    if(eventDefine.EventKey!=null&&eventDefine.EventValue!=null&&eventDefine.EventExtraInfo!=null){
                        // EventExtraInfo must be an Integer here; any other type fails the int
                        // cast with ClassCastException.
                        mAnalyticsCenter.SendPropertyForTask(eventDefine.EventKey,eventDefine.EventValue,(int)eventDefine.EventExtraInfo);
                    }
                }
                break;
                case LAUNCH_EVENT:
                {
                    if(eventDefine.EventKey!=null){
                        mAnalyticsCenter.SendLaunchEventForTask(eventDefine.EventKey);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }
}
