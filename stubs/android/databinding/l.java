// Stand-in for the data-binding runtime's ViewDataBinding (obfuscated name android.databinding.l): finds a layout's bound views and re-binds them when what they watch changes.
package android.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class l {

    /** Stand-in for IncludedLayouts (obfuscated l.b): the layouts a bound layout includes. */
    public static class b {
    }

    private final View root;
    private final BaseObservable[] observed;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean rebindPending;

    private final BaseObservable.Callback callback = new BaseObservable.Callback() {
        @Override
        public void onPropertyChanged(BaseObservable sender, int fieldId) {
            for (int i = 0; i < observed.length; i++) {
                if (observed[i] == sender && a(i, sender, fieldId)) f();
            }
        }
    };

    private final Runnable rebind = new Runnable() {
        @Override
        public void run() {
            synchronized (l.this) {
                rebindPending = false;
            }
            if (d()) c();
        }
    };

    protected l(d bindingComponent, View root, int localFieldCount) {
        this.root = root;
        observed = new BaseObservable[localFieldCount];
    }

    public View getRoot() {
        return root;
    }

    public abstract void invalidateAll();

    /** hasPendingBindings */
    public abstract boolean d();

    /** executeBindings */
    protected abstract void c();

    /** onFieldChange: true when the change needs a re-bind. */
    protected abstract boolean a(int localFieldId, Object object, int fieldId);

    /** setRootTag: the root view leads back to its binding. */
    protected void a(View view) {
        view.setTag(this);
    }

    /** requestRebind: binds the pending changes on the main thread's next turn. */
    protected void f() {
        synchronized (this) {
            if (rebindPending) return;
            rebindPending = true;
        }
        handler.post(rebind);
    }

    /** updateRegistration: watches the observable held in the given local field, in place of the one before. */
    protected void a(int localFieldId, BaseObservable observable) {
        BaseObservable old = observed[localFieldId];
        if (old == observable) return;
        if (old != null) old.removeCallback(callback);
        observed[localFieldId] = observable;
        if (observable != null) observable.addCallback(callback);
    }

    /** notifyPropertyChanged: nothing watches a binding itself here. */
    protected void a(int fieldId) {
    }

    /**
     * mapBindings: the views of the tree at their binding index, taken from the tags the layout
     * gives them ("layout/name_N" on the root, "binding_N" on the others) or from viewsWithIds.
     */
    protected static Object[] a(d bindingComponent, View root, int numBindings, b includes,
                                SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        Object tag = view.getTag();
        int index = -1;
        if (tag instanceof String && (((String) tag).startsWith("layout/") || ((String) tag).startsWith("binding_"))) {
            String name = (String) tag;
            index = Integer.parseInt(name.substring(name.lastIndexOf('_') + 1));
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && bindings[index] == null) bindings[index] = view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds);
            }
        }
    }
}
