/*
 * A list picker that rises from the bottom of the screen. The caller sets the options and a
 * listener before showing it. onCreateView anchors the window, shows the title row only when the
 * title is non-empty, and backs a ListView with OptionAdapter. A row tap records an analytics
 * event for its position, passes the chosen ListItem to the listener, and dismisses. onStart then
 * sizes the window to the display width on a white background.
 */
package com.gartatia.chain.base.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartatia.chain.R;
import com.gartatia.chain.common.util.AnalyticsUtils;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.DensityUtils;
import com.gartatia.chain.common.util.ResourceUtils;
import com.gartatia.chain.model.ListItem;

import java.util.ArrayList;

/**
 * 从多个选项中选择一项，使用DialogFragment，从底部弹出。
 */
public class SelectOneDialog extends DialogFragment implements View.OnClickListener {

    private ArrayList<ListItem> options;
    private String title;

    /**
     * Must be set before any row is tapped, because onItemClick calls it without a null check.
     */
    public OnSelectListener listener;


    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The list is stored by reference, and row positions index directly into it.
     */
    public void setOptions(ArrayList<ListItem> options) {
        this.options = options;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final Dialog dialog = getDialog();
        // requestWindowFeature must run before the dialog's content is set, which is why the
        // window setup comes before the layout is inflated.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Bottom gravity and full width place the sheet along the lower edge. The soft-input flags
        // pan instead of resizing and keep the keyboard hidden when the dialog opens.
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        dialogWindow.setAttributes(lp);

        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.lk_layout_select_one, container, false);
        view.findViewById(R.id.cancel_tv).setOnClickListener(this);

        TextView titleView = (TextView) view.findViewById(R.id.title_view);
        if (!AppUtils.isEmptyString(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        ListView listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 5 each log their own fixed event name. Any later position logs
                // nothing but is still selected.
                switch (position) {
                    case 0:
                        AnalyticsUtils.onEvent(getActivity(), "Loan_gw_plus_click");
                        break;
                    case 1:
                        AnalyticsUtils.onEvent(getActivity(), "Loan_lv_plus_click");
                        break;
                    case 2:
                        AnalyticsUtils.onEvent(getActivity(), "Loan_ff_plus_click");
                        break;
                    case 3:
                        AnalyticsUtils.onEvent(getActivity(), "Loan_fz_plus_click");
                        break;
                    case 4:
                        AnalyticsUtils.onEvent(getActivity(), "Loan_yl_plus_click");
                        break;
                    case 5:
                        AnalyticsUtils.onEvent(getActivity(), "Loan_qt_plus_click");
                        break;
                    default:
                        break;
                }
                // The position indexes options directly, in the same way as OptionAdapter.getItem.
                listener.onSelect(options.get(position));
                dismiss();
            }
        });

        // With null or empty options no adapter is set and the list stays empty, so no tap can
        // reach onItemClick.
        if (options != null && options.size() > 0) {
            listView.setAdapter(new OptionAdapter());
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Rows are built in code instead of inflated. Each row is a single TextView that is also its
     * holder's label.
     */
    class OptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A recycled row carries its holder in its tag, so only new rows build a TextView.
            if (convertView == null) {
                holder = new ViewHolder(parent.getContext());
                convertView = holder.label;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.label.setText(options.get(position).getAction());

            return convertView;
        }

        class ViewHolder {

            TextView label;


            public ViewHolder(Context context) {
                label = new TextView(context);
                label.setTextColor(ResourceUtils.getColor(R.color.color_main_color));
                // setTextSize(15) uses TextView's default sp unit, and the row height is
                // dipToPx(40).
                label.setTextSize(15);
                label.setGravity(Gravity.CENTER);
                label.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                label.setHeight(DensityUtils.dipToPx(40));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // The display's pixel width is re-applied once the dialog exists, while the current height
        // is kept. The white background replaces the window's default background.
        getDialog().getWindow().setLayout(outMetrics.widthPixels, getDialog()
                .getWindow()
                .getAttributes().height);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public interface OnSelectListener {

        public void onSelect(ListItem option);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel text has this class as its click listener.
        switch (v.getId()) {
            case R.id.cancel_tv:
                dismiss();
                break;
        }
    }
}
