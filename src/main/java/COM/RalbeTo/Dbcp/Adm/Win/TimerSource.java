/*
 * Runs timed callbacks from a list of pending requests ordered by due time and a single background
 * thread that sleeps until the first one is due. When a request comes due, run posts a TimerEvent
 * to the system event queue and either re-files the request or drops it. That event comes back
 * through processEvent, where it is popped. addTimerListener starts the thread when none is
 * running, and the thread clears its field and exits once the list is empty. Every change to the
 * list is made under this object's lock.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.util.Date;
import java.util.Vector;

public class TimerSource extends Component implements Runnable {
    protected EventQueue eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
    protected Thread thread = null;
    /**
     * Pending TimerRequests, kept in the order placeRequest gives, so the first element is the
     * next to fire.
     */
    protected Vector requests = new Vector();

    public synchronized void addTimerListener(TimerListener newListener, int millis, boolean recurring) {
        if (thread == null) {
            enableEvents(0L);
            thread = new Thread(this);
            thread.start();
        }
        TimerRequest req = new TimerRequest(newListener, millis, recurring, (new Date()).getTime());
        requests.insertElementAt(req, placeRequest(req));
        // Interrupting cuts the thread's current sleep short, so it recomputes its wait from the
        // head of the list; without it, a request earlier than the old head would fire late.
        thread.interrupt();
    }

    public void close() {
        if (thread != null) {
            Thread t;
            synchronized (this) {
                Date now = new Date();
                while (requests.size() > 0) {
                    // Every pending request gets a TIMER_CLOSE event. The queue is emptied, so
                    // run() finds nothing left and ends.
                    eventQueue.postEvent(new TimerEvent(this, now, TimerEvent.TIMER_CLOSE, (TimerRequest)requests.firstElement()));
                    requests.removeElementAt(0);
                }
                t = thread;
            }
            // The thread may have ended since the check above.
            if (t == null) {
                return;
            }
            t.interrupt();
            // wait for thread to finish
            try {
                // The lock is released before joining, since run must take it to see the empty
                // list and clear thread; joining inside the synchronized block would deadlock.
                t.join();
            }
            catch (InterruptedException ixx) {
            }
        }
    }

    /**
     * A linear scan that returns the index of the first entry that request is not greaterThan,
     * stepping past request itself if it is already listed. For entries due at 100, 200 and 300
     * and a new request due at 250, the scan passes two entries and returns 2.
     */
    protected int placeRequest(TimerRequest request) {
        int i;
        for (i=0; (i < requests.size()) && (request.greaterThan((TimerRequest)requests.elementAt(i)) || (request == requests.elementAt(i))); i++) {
            ;
        }
        return(i);
    }

    public void processEvent(AWTEvent event) {
        // Timer events posted by run and close come back here when the event queue dispatches
        // them, and pop handles each one; other events take the normal Component path.
        if (event instanceof TimerEvent) {
            ((TimerEvent)event).pop();
        }
        else {
            super.processEvent(event);
        }
    }

    /**
     * Removes only the first request for that listener and does not wake the thread, which
     * recomputes from the new head when it next wakes.
     */
    public synchronized void removeTimerListener(TimerListener oldListener) {
        for (int i=0; i < requests.size(); i++) {
            if (((TimerRequest)requests.elementAt(i)).getListener() == oldListener) {
                requests.removeElementAt(i);
                break;
            }
        }
    }

    public void run() {
        long sleepTime = 0;
        for(;;) {
            // A sleep time of zero or less, from a request that is already overdue, skips
            // sleeping; an interrupt from addTimerListener or close ends the sleep early.
            if (sleepTime > 0) {
                try {
                    Thread.sleep(sleepTime);
                }
                catch (InterruptedException ixx) {
                }
            }
            long now;
            synchronized (this) {
                Date n = new Date();
                TimerRequest req;
                now = n.getTime();
                // Fires every request due by now, in list order, before computing the next wait.
                while (requests.size() > 0) {
                    req = (TimerRequest)requests.firstElement();
                    if (req.greaterThan(now)) {
                        break;
                    }
                    else {
                        // The result of set picks the outcome: true gives TIMER_POP and a new
                        // place in the list, false gives TIMER_STOP and removal.
                        boolean wasSet = req.set();
                        eventQueue.postEvent(new TimerEvent(this, n, wasSet ? TimerEvent.TIMER_POP : TimerEvent.TIMER_STOP, req));
                        if (wasSet) {
                            int index = placeRequest(req);
                            // The request is still at index 0 and placeRequest steps past it, so
                            // an index of 1 means it stays first. For A (just set), B at 300 and C
                            // at 700, with A greaterThan B but not C, the index is 2; removing A
                            // and inserting at 1 gives B, A, C.
                            if (index != 1) {
                                requests.removeElementAt(0);
                                requests.insertElementAt(req, index-1);
                            }
                        }
                        else {
                            requests.removeElementAt(0);
                        }
                    }
                }
                if (requests.size() != 0) {
                    sleepTime = ((TimerRequest)requests.firstElement()).getTime() - now;
                }
                else {
                    // The thread exits once no requests remain. The field is cleared under the
                    // lock, so an add that follows starts a new thread.
                    thread = null;
                    break;
                }
            }
        }
    }
}
