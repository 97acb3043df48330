/*
 * A free rectangle of layout area, with the span that owns it and a type. The static helpers treat
 * a list of spaces as a stack: they test the last entry and pop entries that do not fit. Popping
 * also clears the owner's fragment. bottomOf reads the first entry instead. A type 1 space is used
 * up whole by advanceTop and consumeWidth, while other types shrink by the given amount.
 */
package com.jb.text.layout;

import android.graphics.RectF;

import java.util.List;

public class RemainSpace {
    public RectF bounds;
    public TextSpan owner;
    public int type;

    public RemainSpace(TextSpan owner, int type, float left, float top, float right, float bottom) {
        this.owner = owner;
        bounds = new RectF(left, top, right, bottom);
        this.type = type;
    }

    /**
     * Example: type 2 with top 100 and bottom 300, advanceTop(50) leaves top 150; for type 1 the
     * height becomes 0.
     */
    public void advanceTop(float remain) {
        if (type == 1) {
            bounds.top = bounds.bottom;
        } else {
            bounds.top += remain;
        }
    }

    /**
     * Right-to-left use takes width from the right edge; otherwise it takes width from the left
     * edge.
     */
    public void consumeWidth(boolean rtl, float width) {
        if (type == 1) {
            bounds.left = bounds.right;
        } else if (rtl) {
            bounds.right -= width;
        } else {
            bounds.left += width;
        }
    }

    public boolean fitsHeight(float itemHeight) {
        return bounds.height() >= itemHeight;
    }

    public boolean fitsSize(float itemHeight, float itemWidth) {
        return bounds.height() >= itemHeight && bounds.width() >= itemWidth;
    }

    public boolean isEmpty() {
        return bounds.height() <= 0 || bounds.width() <= 0;
    }

    @Override
    public String toString() {
        String str = "remainSpace:";
        str += "type(" + type + "), ";
        str += bounds.toString();
        str += "\n";
        return str;
    }

    /**
     * Get last space in given list
     */
    public static RemainSpace lastSpace(List<RemainSpace> spaces) {
        if (spaces == null || spaces.size() == 0) {
            return null;
        }
        return spaces.get(spaces.size() - 1);
    }

    /**
     * Find available height and delete unused space in list
     */
    public static RemainSpace findByHeight(List<RemainSpace> spaces, float itemHeight) {
        boolean found = false;
        RemainSpace result = lastSpace(spaces);
        while (result != null && !found) {
            if (result.fitsHeight(itemHeight)) {
                found = true;
            } else {
                removeSpace(spaces, result);
                result = lastSpace(spaces);
            }
        }
        return found ? result : null;
    }

    /**
     * Same popping search, but the space must satisfy both height and width.
     */
    public static RemainSpace findSlotByWidth(List<RemainSpace> spaces, float itemWidth, float itemHeight) {
        boolean found = false;
        RemainSpace result = lastSpace(spaces);
        while (result != null && !found) {
            if (result.fitsSize(itemHeight, itemWidth)) {
                found = true;
            } else {
                removeSpace(spaces, result);
                result = lastSpace(spaces);
            }
        }
        return found ? result : null;

    }

    /**
     * With both limits -1, the search is by size. Otherwise -1 leaves that side open, and the
     * first tall-enough space that overlaps the range has its bounds clipped in place. Example:
     * bounds 0..500 with left 100 and right -1 become 100..500.
     */
    public static RemainSpace findSlot(List<RemainSpace> spaces, float left, float right, float itemWidth, float itemHeight, boolean rtl) {
        RemainSpace result;
        if (left == -1 && right == -1) {
            result = findSlotByHeight(spaces, itemWidth, itemHeight, rtl);
        } else {
            boolean found = false;
            result = findByHeight(spaces, itemHeight);
            while (result != null && !found) {
                float startLeft = result.bounds.left;
                float startRight = result.bounds.right;
                float p_left = left == -1 ? startLeft : left;
                float p_right = right == -1 ? startRight : right;
                if (p_right > startLeft && p_left < startRight) {
                    if (p_left > startLeft) {
                        result.bounds.left = p_left;
                    }
                    if (p_right < startRight) {
                        result.bounds.right = p_right;
                    }
                    found = true;
                } else {
                    removeSpace(spaces, result);
                    result = findByHeight(spaces, itemHeight);
                }
            }
            if (!found) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Find available height and delete unused space in list
     */
    public static RemainSpace findSlotByHeight(List<RemainSpace> spaces, float itemWidth, float itemHeight, boolean rtl) {
        boolean found = false;
        RemainSpace result = lastSpace(spaces);
        while (result != null && !found) {
            float height = result.bounds.height();
            float width = result.bounds.width();
            if (!rtl && height > 0 && height <= itemHeight && width >= itemWidth) {
                float offset = itemHeight - height;
                if (offset > 0) {
                    shiftSlots(spaces, result, 0, 0, 0, offset);
                }
                found = true;
            } else if (result.fitsSize(itemHeight, itemWidth)) {
                found = true;
            } else {
                removeSpace(spaces, result);
                result = lastSpace(spaces);
            }
        }
        return found ? result : null;
    }

    /**
     * Delete space from list
     */
    public static void removeSpace(List<RemainSpace> spaces, RemainSpace space) {
        if (spaces == null || spaces.size() == 0) {
            return;
        }
        // Clearing the back-reference stops the owner pointing at a space that has left the list.
        // The removal matches by identity, since equals is not overridden.
        if (space.owner != null) {
            space.owner.fragment = null;
            space.owner = null;
        }
        spaces.remove(space);
    }

    /**
     * Get first space's bottom
     */
    public static float bottomOf(List<RemainSpace> spaces) {
        // Returns 0 for a null or empty list; layouts use this as a starting top.
        return spaces == null || spaces.size() <= 0 ? 0 : spaces.get(0).bounds.bottom;
    }

    /**
     * Offsets the sides of this rectangle.
     */
    private void offsetBounds(float dl, float dt, float dr, float db) {
        bounds.left += dl;
        bounds.top += dt;
        bounds.right += dr;
        bounds.bottom += db;
    }

    // Offsets curr, then advances the top of every space except the last one by db
    public static void shiftSlots(List<RemainSpace> spaces, RemainSpace curr, float dl, float dt, float dr, float db) {
        // Called with the last space as curr, so curr is the one space whose top stays put.
        curr.offsetBounds(dl, dt, dr, db);
        int size = spaces.size();
        for (int i = 0; i < size - 1; i++) {
            RemainSpace space = spaces.get(i);
            space.advanceTop(db);
        }
    }
}
