// Stand-in for the class the data-binding compiler generates for the app: which binding class binds which layout.
package android.databinding;

import android.view.View;

import com.gartatia.chain.R;
import com.gartatia.chain.databinding.MeFragmentBinding;

class DataBinderMapper {

    final static int TARGET_MIN_SDK = 19;

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.fragment_me) return MeFragmentBinding.bind(view, bindingComponent);
        // Layouts other than fragment_me get null here; the generated mapper binds every
        // data-binding layout.
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        if ("layout/fragment_me_0".equals(tag)) return R.layout.fragment_me;
        return 0;
    }

    String convertBrIdToString(int id) {
        return null;
    }
}
