// Stand-in for the data-binding runtime's DataBindingUtil: inflates a layout and hands back its binding.
package android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    public static l inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent) view = parent.getChildAt(parent.getChildCount() - 1);
        return DataBinderMapper.getDataBinder(null, view, layoutId);
    }
}
