/*
 * Stand-in for SwipeRevealLayout's ViewBinderHelper (see SwipeRevealLayout): keeps each row's
 * open or closed state by id, so a recycled layout shows the state of the row it now holds.
 */
package com.chauthai.swipereveallayout;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {
    private static final String OPENED = "ViewBinderHelper.OPENED";

    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private final Set<String> opened = new HashSet<>();
    private boolean openOnlyOne;

    public void bind(SwipeRevealLayout layout, String id) {
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.binder = this;
        if (opened.contains(id)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
    }

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    void changed(SwipeRevealLayout layout) {
        for (Map.Entry<String, SwipeRevealLayout> entry : new ArrayList<>(layouts.entrySet())) {
            if (entry.getValue() == layout) {
                if (layout.isOpened()) {
                    opened.add(entry.getKey());
                } else {
                    opened.remove(entry.getKey());
                }
            } else if (openOnlyOne && layout.isOpened()) {
                entry.getValue().close(true);
            }
        }
    }

    public void saveStates(Bundle bundle) {
        bundle.putStringArrayList(OPENED, new ArrayList<>(opened));
    }

    public void restoreStates(Bundle bundle) {
        opened.clear();
        if (bundle != null && bundle.getStringArrayList(OPENED) != null) {
            opened.addAll(bundle.getStringArrayList(OPENED));
        }
    }
}
