/*
 * Binds a profile screen layout to a MePresenter. The constructor pulls fifteen views out of the
 * inflated layout. setViewModel registers the presenter as the single observable, and
 * onFieldChange turns its property changes into bits of dirtyFlags. executeBindings later takes
 * those bits under the lock, clears them, and pushes presenter values into the views: click
 * listeners, name text, subtitle visibility and the avatar image. ClickListener is one reused
 * object that forwards clicks to the current presenter.
 */
package com.gartatia.chain.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartatia.chain.R;
import com.gartatia.chain.base.presenter.MePresenter;

import de.hdodenhof.circleimageview.CircleImageView;

public class MeFragmentBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * The header title is found by id at slot 14. The constructor reads slots 0 to 13 from the
     * same array and clears their tags, but leaves this view's tag alone.
     */
    private static final SparseIntArray viewIdsMap = new SparseIntArray();
    private MePresenter viewModel;
    /**
     * Created on the first binding with a non-null presenter and then kept, so every view shares
     * one listener whose presenter is swapped on each rebind.
     */
    private ClickListener clickHandler;
    /**
     * Bits of pending work: 0x1 means the presenter was set or changed as a whole, 0x2 means
     * presenter field 1 changed, and 0x4 means a full invalidate. The -1 start value is replaced
     * by invalidateAll inside the constructor.
     */
    private long dirtyFlags = -1L;
    public final TextView headerTitle;
    private final LinearLayout rootLayout;
    public final LinearLayout menuRowFirst;
    public final LinearLayout menuRowSecond;
    public final CircleImageView avatarImage;
    public final LinearLayout menuRowThird;
    public final LinearLayout menuRowFourth;
    public final LinearLayout menuRowFifth;
    public final TextView nameText;
    public final TextView subtitleText;
    public final LinearLayout menuRowSixth;
    public final LinearLayout menuRowSeventh;
    public final LinearLayout menuRowEighth;
    public final LinearLayout menuRowNinth;
    public final LinearLayout menuRowTenth;

    static {
        viewIdsMap.put(R.id.header_title, 14);
    }

    public MeFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 reserves one observable slot, which setViewModel uses as slot 0.
        super(bindingComponent, root, 1);
        Object[] views = mapBindings(bindingComponent, root, 15, includes, viewIdsMap);
        headerTitle = (TextView) views[14];
        rootLayout = (LinearLayout) views[0];
        rootLayout.setTag(null);
        menuRowFirst = (LinearLayout) views[10];
        menuRowFirst.setTag(null);
        menuRowSecond = (LinearLayout) views[4];
        menuRowSecond.setTag(null);
        avatarImage = (CircleImageView) views[1];
        avatarImage.setTag(null);
        menuRowThird = (LinearLayout) views[9];
        menuRowThird.setTag(null);
        menuRowFourth = (LinearLayout) views[6];
        menuRowFourth.setTag(null);
        menuRowFifth = (LinearLayout) views[5];
        menuRowFifth.setTag(null);
        nameText = (TextView) views[2];
        nameText.setTag(null);
        subtitleText = (TextView) views[13];
        subtitleText.setTag(null);
        menuRowSixth = (LinearLayout) views[3];
        menuRowSixth.setTag(null);
        menuRowSeventh = (LinearLayout) views[8];
        menuRowSeventh.setTag(null);
        menuRowEighth = (LinearLayout) views[7];
        menuRowEighth.setTag(null);
        menuRowNinth = (LinearLayout) views[12];
        menuRowNinth.setTag(null);
        menuRowTenth = (LinearLayout) views[11];
        menuRowTenth.setTag(null);
        setRootTag(root);
        // Forces the first executeBindings to bind every view, even before a presenter is set.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Setting only 0x4 is enough, because every test in executeBindings() masks with 0x5 or 0x7 and both
            // include that bit.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 2 is the viewModel variable id, the same id passed to notifyPropertyChanged in
        // setViewModel. Any other id returns false, so the caller knows it was not handled.
        if (variableId == 2) {
            setViewModel((MePresenter) variable);
            return true;
        }
        return false;
    }

    public void setViewModel(MePresenter ViewModel) {
        // Registers the presenter as observable 0 so that its property changes reach
        // onFieldChange below.
        updateRegistration(0, ViewModel);
        viewModel = ViewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((MePresenter) object, fieldId);
        }
        return false;
    }
    /**
     * Field 0 marks the presenter changed as a whole, and field 1 marks only the 0x2 bit.
     * Returning true for these tells the framework a rebind is needed, while other field ids are
     * ignored.
     */
    private boolean onChangeViewModel(MePresenter ViewModel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
            case 1: {
                synchronized (this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags under the lock, so a change that arrives during binding sets
        // fresh bits for a later pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String viewModelAccountName = null;
        MePresenter viewModel = this.viewModel;
        android.view.View.OnClickListener viewModelOnClickAndroidViewViewOnClickListenerNull = null;
        int viewModelVisibility = 0;
        boolean viewModelIsLogin = false;

        if ((dirtyFlags & 0x7L) != 0) {


                if (viewModel != null) {
                    // read viewModel.accountName
                    viewModelAccountName = viewModel.getAccount();
                }


                // Example: a change of presenter field 1 alone leaves dirtyFlags at 0x2. Then 0x2
                // & 0x7 is nonzero, so the account name is read for the avatar. But 0x2 & 0x5 is
                // 0, so listeners, login state and visibility are skipped.
                if ((dirtyFlags & 0x5L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.visibility
                        viewModelVisibility = viewModel.getAccountVisibility();
                        // read viewModel.isLogin
                        viewModelIsLogin = viewModel.isLoggedIn();

                        if(this.clickHandler == null) {
                            clickHandler = new ClickListener();
                        }
                        viewModelOnClickAndroidViewViewOnClickListenerNull = this.clickHandler.setViewModel(viewModel);
                    }
                }
        }
        // With a null presenter these calls pass the defaults. The null listener removes click
        // handling, showAccount receives false, and visibility 0, which equals View.VISIBLE, shows
        // the subtitle.
        if ((dirtyFlags & 0x5L) != 0) {
            this.menuRowFirst.setOnClickListener(viewModelOnClickAndroidViewViewOnClickListenerNull);
            this.menuRowSecond.setOnClickListener(viewModelOnClickAndroidViewViewOnClickListenerNull);
            this.avatarImage.setOnClickListener(viewModelOnClickAndroidViewViewOnClickListenerNull);
            this.menuRowThird.setOnClickListener(viewModelOnClickAndroidViewViewOnClickListenerNull);
            this.menuRowFourth.setOnClickListener(viewModelOnClickAndroidViewViewOnClickListenerNull);
            this.menuRowFifth.setOnClickListener(viewModelOnClickAndroidViewViewOnClickListenerNull);
            this.nameText.setOnClickListener(viewModelOnClickAndroidViewViewOnClickListenerNull);
            MePresenter.showAccount(this.nameText, viewModelIsLogin);
            this.subtitleText.setOnClickListener(viewModelOnClickAndroidViewViewOnClickListenerNull);
            this.subtitleText.setVisibility(viewModelVisibility);
            this.menuRowSixth.setOnClickListener(viewModelOnClickAndroidViewViewOnClickListenerNull);
            this.menuRowSeventh.setOnClickListener(viewModelOnClickAndroidViewViewOnClickListenerNull);
            this.menuRowEighth.setOnClickListener(viewModelOnClickAndroidViewViewOnClickListenerNull);
            this.menuRowNinth.setOnClickListener(viewModelOnClickAndroidViewViewOnClickListenerNull);
            this.menuRowTenth.setOnClickListener(viewModelOnClickAndroidViewViewOnClickListenerNull);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // The avatar is reloaded on any of the three bits, with a null account name when no
            // presenter is set.
            MePresenter.loadAvatar(this.avatarImage, viewModelAccountName);
        }
    }
    /**
     * Accepts only a root view tagged for the fragment_me layout; any other view, including an
     * untagged one, throws before any view is mapped.
     */
    public static MeFragmentBinding bind(View view, DataBindingComponent bindingComponent) {
        // view tag isn't matching with the required layout
        if (!"layout/fragment_me_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MeFragmentBinding(bindingComponent, view);
    }
    /**
     * setViewModel returns this object, so the binding can pass it straight to setOnClickListener.
     * It returns null for a null presenter, so the views get no listener.
     */
    public static class ClickListener implements android.view.View.OnClickListener{
        private MePresenter viewModel;
        public ClickListener setViewModel(MePresenter viewModel) {
            this.viewModel = viewModel;
            return viewModel == null ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            // There is no null check here because executeBindings installs this listener only
            // after giving it a non-null presenter.
            this.viewModel.onClick(view);
        }
    }
}
