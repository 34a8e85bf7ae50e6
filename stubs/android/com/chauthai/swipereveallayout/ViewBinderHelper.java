// Stand-in for the SwipeRevealLayout library (com.chauthai.swipereveallayout): not served by any registry here.
package com.chauthai.swipereveallayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Remembers, per item id, whether a list row is open and whether its swipe is locked, so that a
 * recycled SwipeRevealLayout shows the state of the item it is bound to. With open-only-one set,
 * opening one row closes every other bound row.
 */
public class ViewBinderHelper {

    private final Set<String> openIds = Collections.synchronizedSet(new HashSet<>());
    private final Set<String> lockedIds = Collections.synchronizedSet(new HashSet<>());
    private final Map<String, SwipeRevealLayout> layoutsById = new HashMap<>();
    private final Map<SwipeRevealLayout, String> idsByLayout = new HashMap<>();
    private boolean openOnlyOne;

    private final SwipeRevealLayout.StateListener stateListener = (layout, open) -> {
        String id = idsByLayout.get(layout);
        if (id == null) return;
        if (open) {
            openIds.add(id);
            if (openOnlyOne) closeOthers(id);
        } else {
            openIds.remove(id);
        }
    };

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
        if (openOnlyOne && openIds.size() > 1) {
            List<String> open = new ArrayList<>(openIds);
            closeOthers(open.get(open.size() - 1));
        }
    }

    /** Ties a (possibly recycled) row to an item id and shows that item's state on it. */
    public void bind(SwipeRevealLayout layout, String id) {
        String previous = idsByLayout.remove(layout);
        if (previous != null && layoutsById.get(previous) == layout) layoutsById.remove(previous);
        SwipeRevealLayout other = layoutsById.get(id);
        if (other != null && other != layout) idsByLayout.remove(other);
        layoutsById.put(id, layout);
        idsByLayout.put(layout, id);
        layout.setStateListener(stateListener);
        if (openIds.contains(id)) layout.open(false);
        else layout.close(false);
        layout.setLockDrag(lockedIds.contains(id));
    }

    public void lockSwipe(String... ids) {
        setLocked(true, ids);
    }

    public void unlockSwipe(String... ids) {
        setLocked(false, ids);
    }

    public void closeLayout(String id) {
        openIds.remove(id);
        SwipeRevealLayout layout = layoutsById.get(id);
        if (layout != null) layout.close(true);
    }

    private void setLocked(boolean locked, String... ids) {
        if (ids == null) return;
        for (String id : ids) {
            if (locked) lockedIds.add(id);
            else lockedIds.remove(id);
            SwipeRevealLayout layout = layoutsById.get(id);
            if (layout != null) layout.setLockDrag(locked);
        }
    }

    private void closeOthers(String keep) {
        for (String id : new ArrayList<>(openIds)) {
            if (id.equals(keep)) continue;
            openIds.remove(id);
            SwipeRevealLayout layout = layoutsById.get(id);
            if (layout != null) layout.close(true);
        }
    }
}
