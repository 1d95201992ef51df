/*
 * Holds process-wide common request parameters in one static map. init fills default fields once
 * from manifest metadata, device helpers and the package, while put adds or replaces single
 * entries at any time, even before init. get and containsKey read the entries. get returns "" both
 * for absent keys and before anything was stored, so callers cannot tell a missing field from an
 * empty one.
 */
package cn.draritro.gamesdk.fuse.media;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.draritro.component.tools.device.K3DensityUtils;
import cn.draritro.component.tools.device.K3DeviceHelper;
import cn.draritro.component.tools.file.K3FileHelper;
import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.gamesdk.base.entity.CommonParamMap;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.fuse.FuseChannel;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MediaParamMap {
    private static Map<String, Object> paramMap;
    private static boolean isDefaultInit = false;

    /**
     * 初始化默认公共参数, 只执行一次
     */
    public static synchronized void init(Context context) {
        if (isDefaultInit) {
            return;
        }
        // Set before any field is read, so if a helper throws partway, later calls still return
        // early and the map keeps only the entries already written.
        isDefaultInit = true;

        // Entries added through put before init survive, but a default with the same key
        // overwrites them.
        if (paramMap == null) {
            paramMap = new HashMap<String, Object>();
        }
        K3Logger.dM("MediaParamMap.init start");
        paramMap.put("package_id", "" + MetaDataUtil.get3kPackageId(context));
        paramMap.put("game_id", MetaDataUtil.getGameId(context));
        int channelId = MetaDataUtil.getPlatformChannelId(context);
        // When checkDeployId is true the deploy id replaces the platform channel id under
        // channel_id.
        if (MetaDataUtil.checkDeployId(context)) {
            paramMap.put("channel_id", MetaDataUtil.getDeployId(context));
        } else {
            paramMap.put("channel_id", "" + channelId);
        }
        paramMap.put("channel", FuseChannel.getInstance().getChannelName());
        // Flags are stored as the integers 1 or 0, not as booleans.
        paramMap.put("is_h5_sdk", MetaDataUtil.getH5GameFlag(context) ? 1 : 0);
        paramMap.put("is_majia", MetaDataUtil.getMaJiaFlag(context) ? 1 : 0);
        paramMap.put("server_version", "2.0.0");
        paramMap.put("version", "10.7.4");
        paramMap.put("game_version", K3FileHelper.getGameVersion(context));
        paramMap.put("operators", K3DeviceHelper.getSimOperator(context));
        // The cast requires init to be called with an Activity; any other Context throws
        // ClassCastException.
        paramMap.put("screen", K3DensityUtils.getResolutionByFullScreen((Activity) context));
        paramMap.put("location", "0,0");
        paramMap.put("lprovince", "");
        paramMap.put("lcity", "");
        paramMap.put("larea", "");
        paramMap.put("laddr", "");
        paramMap.put("imsi", K3DeviceHelper.getImsi(context));
        paramMap.put("android_id", K3DeviceHelper.getAndroidDeviceId(context));
        paramMap.put("tkid", K3DeviceHelper.getTKID(context));
        paramMap.put("device_uuid", K3DeviceHelper.getUUID(context));
        paramMap.put("serial_number", K3DeviceHelper.getSerialNumber());
        paramMap.put("mac", encode(K3DeviceHelper.getMacAddress(context)));
        paramMap.put("net", K3DeviceHelper.getNet(context));
        paramMap.put("os", "1");
        paramMap.put("os_version", K3DeviceHelper.getSystemVersion());
        paramMap.put("model", encode(K3DeviceHelper.getModel()));
        paramMap.put("package_name", context.getPackageName());
        paramMap.put("pkg_mark",CommonParamMap.getPackageFileMd5());
        K3Logger.dM("MediaParamMap.init end");
    }

    public static Object get(String key) {
        if (paramMap == null) {
            return "";
        }
        // A key stored with a null value returns null here, not the empty string.
        if (paramMap.containsKey(key)) {
            return paramMap.get(key);
        } else {
            return "";
        }
    }
    
    public static boolean containsKey(String key) {
        if (paramMap == null) {
            return false;
        }
        return paramMap.containsKey(key);
    }

    /**
     * 添加参数
     */
    public static void put(String key, Object value) {
        if (paramMap == null) {
            paramMap = new HashMap<String, Object>();
        }
        paramMap.put(key, value);
    }

    protected static String encode(String value) {
        // Empty or null input becomes "none"; otherwise the value is URL-encoded, so "Pixel 7"
        // becomes "Pixel+7".
        return TextUtils.isEmpty(value) ? "none" : URLEncoder.encode(value);
    }
}
