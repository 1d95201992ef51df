package cn.draritro.gamesdk.fuse;

import android.content.Context;

import cn.draritro.gamesdk.base.util.MetaDataUtil;

/**
 * The fuse SDK's channel. Given the context when the SDK starts.
 */
public class a_2 {
    private static a_2 instance;
    private Context context;

    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The channel name from the manifest meta-data K3_CHANNEL_NAME, "" before init.
     */
    public String e() {
        if (context == null) {
            return "";
        }
        return MetaDataUtil.getChannelName(context);
    }
}
