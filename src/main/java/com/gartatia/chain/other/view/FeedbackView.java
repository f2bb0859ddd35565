/*
 * Feedback view contract: ExtendedView plus a callback for a successful submit.
 */
package com.gartatia.chain.other.view;

import com.gartatia.chain.base.view.ExtendedView;

public interface FeedbackView extends ExtendedView {
    void onSubmitSuccess();
}
