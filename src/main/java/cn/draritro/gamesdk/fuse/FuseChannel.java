/*
 * Keeps one shared channel object holding the application context, and reads the channel name from
 * meta-data on each request. init has to run first, as MainAgent.SDKinit does.
 */
package cn.draritro.gamesdk.fuse;

import android.content.Context;

import cn.draritro.gamesdk.base.util.MetaDataUtil;

/**
 * The fuse SDK's channel. Given the context when the SDK starts.
 */
public class FuseChannel {
    private static FuseChannel instance;
    private Context context;

    /**
     * synchronized keeps two threads that call at the same time from creating two instances.
     */
    public static synchronized FuseChannel getInstance() {
        if (instance == null) {
            instance = new FuseChannel();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The channel name from the manifest meta-data K3_CHANNEL_NAME, "" before init.
     */
    public String getChannelName() {
        if (context == null) {
            return "";
        }
        return MetaDataUtil.getChannelName(context);
    }
}
