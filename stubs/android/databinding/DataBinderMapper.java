// Stand-in for the class the data-binding compiler generates for the app: which binding class binds which layout.
package android.databinding;

import android.view.View;

import com.gartatia.chain.R;
import com.gartatia.chain.databinding.MeFragmentBinding;

class DataBinderMapper {

    static l getDataBinder(d bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.fragment_me) return MeFragmentBinding.bind(view, bindingComponent);
        return null;
    }
}
