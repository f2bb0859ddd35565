/*
 * Binds MessageEntity rows of the message list into a recycled item layout through a ViewHolder.
 * Each bind sets the title, sub title and content from HTML, sets the date, and adds a top margin
 * only to the first row. It then uses the message type to choose which views show and what label
 * and background the type tag gets. Tapping a row copies the message's open URL, type and params
 * into an ActivityOpenEntity flagged as coming from a message and passes it to ActivityJumper.
 */
package com.gartatia.chain.message.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartatia.chain.R;
import com.gartatia.chain.common.util.ActivityJumper;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.DensityUtils;
import com.gartatia.chain.common.util.UserManager;
import com.gartatia.chain.model.ActivityOpenEntity;
import com.gartatia.chain.model.MessageEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * @role UI - 消息列表
 */
public class MessageAdapter extends BaseAdapter {

    /**
     * May be null; getCount treats null the same as an empty list and returns 0.
     */
    private List<MessageEntity> messages;

    private Context context;

    /**
     * Created lazily from the parent's context on the first inflate, not from the constructor's
     * context.
     */
    private LayoutInflater inflater;

    public MessageAdapter(Context context, List<MessageEntity> data) {
        this.context = context;
        this.messages = data;
    }

    public void setMessages(List<MessageEntity> messages) {
        this.messages = messages;
        // The list is kept by reference, not copied, and the list view is redrawn at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages != null && messages.size() > 0 ?
                messages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Throws on a null list or an out-of-range position.
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Stores the bound position as UserManager's status on every bind, including rebinds while
        // scrolling.
        UserManager.getInstance().setStatus(position);
        ViewHolder holder;
        // A null convertView means a new row: it is inflated and its ViewHolder stored as the tag.
        // Otherwise the holder is taken back from the tag.
        if (convertView == null) {
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            convertView = inflater.inflate(R.layout.xyb_layout_message_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (messages != null && messages.size() > 0) {

            final MessageEntity message = messages.get(position);
            // 设置消息标题
            if (!AppUtils.isEmptyString(message.getTitle())) {
                // Empty titles are cleared, so a recycled row does not keep the previous row's
                // title; the sub title works the same way.
                holder.titleView.setText(Html.fromHtml(message.getTitle()));
            } else {
                holder.titleView.setText("");
            }

            if(!AppUtils.isEmptyString(message.getSubTitle())) {
                holder.subTitleView.setText(Html.fromHtml(message.getSubTitle()));
            } else {
                holder.subTitleView.setText("");
            }

            // 设置消息日期
            holder.dateView.setText(message.getDate());
            // 设置条目边距
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(holder.itemLayout.getLayoutParams());
            // 第一项额外留出顶部边距
            if (position == 0) {
                // Margins are set on every bind so that a recycled first row loses its extra top
                // margin. For example, position 0 gets 12dp above and below, and position 1 gets
                // only 12dp below.
                params.setMargins(0, DensityUtils.dipToPx(12.0F), 0, DensityUtils.dipToPx(12.0F));
            } else {
                params.setMargins(0, 0, 0, DensityUtils.dipToPx(12.0F));
            }
            holder.itemLayout.setLayoutParams(params);

            // Non-empty full content is shown without a line limit; otherwise the short content is
            // capped at 3 lines. Type 102 below caps at 3 lines even for full content.
            if (!AppUtils.isEmptyString(message.getFullContent())) {
                holder.contentView.setMaxLines(Integer.MAX_VALUE);
                holder.contentView.setText(Html.fromHtml(message.getFullContent()));
            } else {
                holder.contentView.setMaxLines(3);
                holder.contentView.setText(Html.fromHtml(message.getContent()));
            }

            // Every case sets visibility on all the views it shows or hides, so a recycled row
            // does not keep another type's layout. A null type throws, as with any String switch.
            switch (message.getType()) {
                // 通知
                case "101":
                    holder.contentView.setVisibility(View.VISIBLE);
                    holder.imageView.setVisibility(View.GONE);
                    holder.subTitleView.setVisibility(View.VISIBLE);
                    holder.typeView.setText("通知");
                    holder.typeView.setBackgroundResource(R.drawable.xyb_bg_msg_tong_zhi);
                    holder.typeView.setVisibility(View.VISIBLE);
                    break;
                // 公告
                case "102":
                    holder.contentView.setMaxLines(3);
                    holder.contentView.setVisibility(View.VISIBLE);
                    holder.imageView.setVisibility(View.GONE);
                    holder.subTitleView.setVisibility(View.GONE);
                    holder.typeView.setText("公告");
                    holder.typeView.setBackgroundResource(R.drawable.xyb_bg_msg_gong_gao);
                    holder.typeView.setVisibility(View.VISIBLE);
                    break;
                // 活动
                case "103":
                    // Activity rows show the image from the message's URL in place of the content
                    // text, so the line limit set above is not visible for them.
                    holder.contentView.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.subTitleView.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(message.getImageUrl(), holder.imageView);
                    holder.typeView.setText("活动");
                    holder.typeView.setBackgroundResource(R.drawable.xyb_bg_msg_huo_dong);
                    holder.typeView.setVisibility(View.VISIBLE);
                    break;
                default:
                    // 默认显示消息内容
                    holder.contentView.setVisibility(View.VISIBLE);
                    holder.imageView.setVisibility(View.GONE);
                    holder.subTitleView.setVisibility(View.GONE);
                    holder.typeView.setVisibility(View.GONE);
                    break;
            }

            // 设置跳转事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new listener is attached on each bind and captures this row's message, so
                    // a recycled view opens the message it currently shows.
                    ActivityOpenEntity openEntity = new ActivityOpenEntity();
                    openEntity.setOpenUrl(message.getOpenUrl());
                    openEntity.setOpenType(message.getOpenType());
                    openEntity.setOpenParams(message.getOpenParams());
                    openEntity.setFromMessage(true);
                    ActivityJumper.open(openEntity);
                }
            });

        }
        return convertView;
    }

    /**
     * Holds the row's child views, found once at inflate and reused through the view's tag.
     */
    private class ViewHolder {
        public View itemView;
        View itemLayout;
        public TextView dateView;
        public TextView titleView;
        public TextView subTitleView;
        public TextView contentView;
        public TextView typeView;
        public ImageView imageView;

        public ViewHolder(View convertView) {
            this.itemView = convertView;
            // Kept as a plain View; getView copies its LayoutParams into new LinearLayout params
            // to change the margins.
            itemLayout = convertView.findViewById(R.id.vg_item);
            dateView = (TextView) convertView.findViewById(R.id.tv_message_date);
            titleView = (TextView) convertView.findViewById(R.id.tv_message_title);
            subTitleView = (TextView) convertView.findViewById(R.id.tv_message_sub_title);
            contentView = (TextView) convertView.findViewById(R.id.tv_message_content);
            imageView = (ImageView) convertView.findViewById(R.id.iv_message_image);
            typeView = (TextView) convertView.findViewById(R.id.tv_type);
        }
    }


}
