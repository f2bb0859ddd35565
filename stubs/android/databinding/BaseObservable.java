// Stand-in for the data-binding runtime's BaseObservable: tells the bindings that watch it when it changes.
package android.databinding;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseObservable {

    interface Callback {
        void onPropertyChanged(BaseObservable sender, int fieldId);
    }

    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();

    void addCallback(Callback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /** Tells the watchers that every property changed (field id 0, BR._all). */
    public void notifyChange() {
        for (Callback callback : callbacks) {
            callback.onPropertyChanged(this, 0);
        }
    }
}
