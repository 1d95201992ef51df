/*
 * A JavaScript bridge object with no methods that keeps nothing of its context.
 */
package cn.draritro.gamesdk.fuse.util;

import android.content.Context;

/**
 * The object that a privacy page gets as KKKSDK. The page calls no method of it yet.
 */
public class YinSiJavaScript {

    public YinSiJavaScript(Context context) {
    }
}
