/*
 * Extends Dialog with an integer priority and two shared collections held in ApplicationLike. show
 * registers a positive-priority dialog in dialogMap, hides any lower-priority dialogs and moves
 * them into cacheDialog. If a higher-priority dialog is already registered, it does the same to
 * itself. dismiss removes the dialog from dialogMap.
 */
package com.gartatia.chain.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;

import com.gartatia.chain.ApplicationLike;

import java.util.Map;

/**
 * 一种带优先级的Dialog，显示时会隐藏优先级更低的dialog；若已有优先级更高的dialog，则隐藏自身。
 */
public class PriorityDialog extends Dialog implements Comparable {

    private int priority;

    public PriorityDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        // super.show runs first, so a dialog that loses to a higher priority appears and is then
        // hidden.
        super.show();
        try {
            // A priority of 0 or below skips the registry entirely, so such a dialog neither hides
            // others nor gets hidden by them.
            if (priority > 0) {
                ApplicationLike.dialogMap.put(this, priority);
                if (ApplicationLike.dialogMap.size() > 0) {
                    for (Map.Entry<PriorityDialog, Integer> entry : ApplicationLike.dialogMap
                            .entrySet()) {
                        // The put above means this dialog meets its own entry in the loop, and
                        // equal priorities are left alone. Example: showing priority 5 while 3 and
                        // 8 are registered hides the 3 and also hides this dialog. The contains
                        // checks stop a dialog from being cached twice.
                        if (entry.getValue() < priority) {
                            PriorityDialog dialog = entry.getKey();
                            if (!ApplicationLike.cacheDialog.contains(dialog)) {
                                ApplicationLike.cacheDialog.add(dialog);
                                dialog.hide();
                            }
                        } else if (entry.getValue() > priority) {
                            if (!ApplicationLike.cacheDialog.contains(this)) {
                                ApplicationLike.cacheDialog.add(this);
                                this.hide();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
        try {
            ApplicationLike.dialogMap.remove(this);
        } catch (Exception ignored) {

        }

    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return this.priority;
    }

    public int comparePriority(@NonNull PriorityDialog o) {
        // Higher priority sorts first. Comparing a dialog of priority 8 with one of priority 3
        // gives 3 - 8 = -5.
        return o.getPriority() - priority;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // A non-PriorityDialog argument throws ClassCastException.
        return comparePriority((PriorityDialog) o);
    }
}
