/*
 * getNewId takes a fresh id from View.generateViewId and stores it; getBeforeId returns that id,
 * or 0 before the first call.
 */
package jp.co.cylavik.momatsuda.fortune.model;

import android.view.View;

/**
 * Issues view ids for views made in code and remembers the last one issued.
 */
public class IdManager {
    private int beforeId = 0;

    public int getNewId() {
        beforeId = View.generateViewId();
        return beforeId;
    }

    public int getBeforeId() {
        return beforeId;
    }
}
