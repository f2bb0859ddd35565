package com.gartatia.chain.message.view;

import com.gartatia.chain.base.view.ExtendedView;
import com.gartatia.chain.model.MessageEntity;

import java.util.List;

/**
 * View callbacks for the message list; showMessages with a null list means there are no more
 * messages.
 */
public interface MessageView extends ExtendedView {

    void stopRefresh();

    void showMessages(List<MessageEntity> data, boolean isRefresh);

    /**
     * Distinct from showMessages with a null list, which only means no further messages.
     */
    void showEmpty();
}
