/*
 * One shared instance keeps, per id, an ordered list of java.util.Observer objects; posting calls
 * each of them with a null Observable and the posted data.
 */
package android.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

/**
 * In-process notifications by numeric id: observers added for an id are told, in order, of each
 * posting of that id with its data.
 */
public class NotificationCenter {
    private static final NotificationCenter instance = new NotificationCenter();

    private final Map<Integer, List<Observer>> observers = new HashMap<Integer, List<Observer>>();

    public static NotificationCenter getInstance() {
        return instance;
    }

    public synchronized void addObserver(int id, Observer observer) {
        List<Observer> list = observers.get(id);
        if (list == null) {
            list = new ArrayList<Observer>();
            observers.put(id, list);
        }
        // An observer already in the list (by equals) is not added again, so it is told once per
        // posting.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void removeObserver(int id, Observer observer) {
        List<Observer> list = observers.get(id);
        if (list != null) {
            list.remove(observer);
        }
    }

    public void postNottification(int id, Object data) {
        List<Observer> targets;
        synchronized (this) {
            List<Observer> list = observers.get(id);
            if (list == null) return;
            // The list is copied under the lock and the observers run outside it, so an observer
            // may add or remove observers while being told without a
            // ConcurrentModificationException, and a slow observer does not hold up other threads
            // registering.
            targets = new ArrayList<Observer>(list);
        }
        for (Observer observer : targets) {
            observer.update(null, data);
        }
    }
}
