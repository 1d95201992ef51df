/*
 * Looks up optional plugin implementations by reflection, so a class bundled with the app can
 * replace a built-in one without compile-time linkage. loadMedia, loadData and loadYun each pick a
 * manifest meta-data key and a conventional class name. They pass these to load, which reads the
 * key, then to resolve, which orders the candidates, and then to instantiate, which builds one.
 * The first candidate that exists, implements the requested interface and constructs successfully
 * is returned; otherwise the result is null and the caller falls back to its own implementation.
 * The class holds no state and every method is static.
 */
package cn.draritro.gamesdk.fuse.media;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.draritro.component.tools.log.K3Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 外挂插件加载器.
 *
 * <p>按 AndroidManifest 的 {@code <meta-data>} 声明的类名或约定全类名反射实例化插件;
 * 都不可用时返回 null, 由调用侧回退内置实现.
 *
 * 外挂插件类需暴露一个公开无参构造或一个接收 {@link Context} 的公开构造,
 * 其全限定名填入对应 META_IMPL_* 键.
 */
public final class ExternalPluginLoader {

    /**
     * 数数(ThinkingData)插件的约定全类名.
     * 未声明 META_IMPL_DATA 时按此名字查找; 声明了则先尝试声明的类.
     */
    static final String CLS_THINKING_DATA = "cn.draritro.gamesdk.plugin.thinkingdata.ThinkingDataPlugin";

    /**
     * 媒体渠道插件的约定全类名.
     */
    static final String CLS_TOUTIAO = "cn.draritro.gamesdk.plugin.toutiao.TouTiaoPlugin";
    static final String CLS_UC = "cn.draritro.gamesdk.plugin.uc.UCPlugin";
    static final String CLS_KUAISHOU = "cn.draritro.gamesdk.plugin.kuaishou.KuaiShouPlugin";
    static final String CLS_GDT_ACTION = "cn.draritro.gamesdk.plugin.gdtaction.GdtActionPlugin";
    static final String CLS_BIBI = "cn.draritro.gamesdk.plugin.bibisdk.BiBiSdkPlugin";
    static final String CLS_BAIDU_OCPC = "cn.draritro.gamesdk.plugin.baiduocpc.BaiDuActionPlugin";
    static final String CLS_IQIYI = "cn.draritro.gamesdk.plugin.iqiyi.IQiYiPlugin";

    /**
     * 云渠道插件的约定类名, 按 yunDriverKey 加载.
     */
    static final String CLS_TENCENT_YUN = "cn.draritro.gamesdk.plugin.tencentyunclient.TencentYunPlugin";

    /** manifest {@code <meta-data>} 键: 外挂媒体插件类全名. */
    public static final String META_IMPL_MEDIA = "K3_PLUGIN_IMPL_MEDIA";

    /** manifest {@code <meta-data>} 键: 外挂云渠道插件类全名. */
    public static final String META_IMPL_YUN = "K3_PLUGIN_IMPL_YUN";

    /** manifest {@code <meta-data>} 键: 外挂数数插件类全名. */
    public static final String META_IMPL_DATA = "K3_PLUGIN_IMPL_DATA";

    /** 插件类的包名前缀. */
    public static final String NAMESPACE = "cn.draritro.gamesdk.plugin.";

    /** 支持的云渠道 key. */
    public static final String YUN_TENCENT = "tencent";

    private ExternalPluginLoader() {
        // no instance
    }

    /**
     * 加载媒体渠道实现({@code IMediaPlugin}).
     *
     * <p>先尝试 META_IMPL_MEDIA 声明的类, 再尝试按 type 对应的约定全类名;
     * 都不可用时返回 null.
     */
    public static IMediaPlugin loadMedia(Context context, int type) {
        // An unmapped type gives a null convention, yet a class declared under META_IMPL_MEDIA is
        // still tried.
        return load(context, IMediaPlugin.class, META_IMPL_MEDIA, mediaConventionClass(type));
    }

    /**
     * 加载数数(ThinkingData)插件({@code IDataPlugin}).
     *
     * <p>先尝试 META_IMPL_DATA 声明的类, 再尝试 {@link #CLS_THINKING_DATA};
     * 都不可用时返回 null.
     */
    public static IDataPlugin loadData(Context context) {
        return load(context, IDataPlugin.class, META_IMPL_DATA, CLS_THINKING_DATA);
    }

    /**
     * 加载云渠道插件.
     *
     * <p>按 {@code yunDriverKey} 决定约定类名. 当前仅 {@code tencent} 对应 {@link #CLS_TENCENT_YUN};
     * 其他 key 不读取声明, 直接返回 null.
     */
    public static IYunPlugin loadYun(Context context, String yunDriverKey) {
        String convention = null;
        if (YUN_TENCENT.equals(yunDriverKey)) {
            convention = CLS_TENCENT_YUN;
        }
        // For any other key both the meta key and the convention are null, so resolve gets an
        // empty list and returns null without logging.
        return load(context, IYunPlugin.class, convention != null ? META_IMPL_YUN : null, convention);
    }

    /** 按媒体渠道 type 返回约定全类名, 未知返回 null(即不外挂). */
    static String mediaConventionClass(int type) {
        // Types 2 and 5, and any other value not listed, map to null.
        switch (type) {
            case 0: {
                return CLS_TOUTIAO;
            }
            case 1: {
                return CLS_GDT_ACTION;
            }
            case 3: {
                return CLS_KUAISHOU;
            }
            case 4: {
                return CLS_UC;
            }
            case 6: {
                return CLS_BAIDU_OCPC;
            }
            case 7: {
                return CLS_BIBI;
            }
            case 8: {
                return CLS_IQIYI;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * 读取 metaKey 声明的类名, 与约定全类名一起交给 {@link #resolve} 实例化.
     */
    static <T> T load(Context context, Class<T> api, String metaKey, String convention) {
        return resolve(context, api, readMetaString(context, metaKey), convention);
    }

    /**
     * 候选列表 = 声明类优先、约定类次之、同名去重。任一候选成功实例化即返回, 全失败
     * 返回 null(调用点回退内置实现)。
     */
    static <T> T resolve(Context context, Class<T> api, String declaredClass, String conventionClass) {
        List<String> candidates = new ArrayList<String>(2);
        // A declared name that is blank after trimming is treated as absent.
        String declared = declaredClass == null ? null : declaredClass.trim();
        if (declared != null && declared.length() > 0) {
            candidates.add(declared);
        }
        // Example: if the manifest declares exactly the conventional name, the list holds one
        // entry and that class is tried once.
        if (conventionClass != null && !candidates.contains(conventionClass)) {
            candidates.add(conventionClass);
        }
        for (String className : candidates) {
            T impl = instantiate(context, api, className);
            if (impl != null) {
                log("外挂插件加载成功: " + className);
                return impl;
            }
        }
        // Nothing is logged when there was no candidate at all.
        if (!candidates.isEmpty()) {
            log("未探测到可用外挂插件，回退母包内置实现: "
                    + api.getSimpleName() + " candidates=" + candidates);
        }
        return null;
    }

    /** 反射实例化(有 Context 构造优先, 否则无参); 任何失败返回 null. */
    static <T> T instantiate(Context context, Class<T> api, String className) {
        // A ClassNotFoundException returns null without a log line, because an absent plugin is
        // the normal case; other failures are logged.
        try {
            Class<?> cls = Class.forName(className);
            // Checked before construction, so a class that does not implement the interface is
            // never instantiated.
            if (!api.isAssignableFrom(cls)) {
                log("外挂类未实现 " + api.getSimpleName() + "，忽略: " + className);
                return null;
            }
            Object instance;
            try {
                // getConstructor only sees public constructors; if neither public constructor
                // exists, the second NoSuchMethodException reaches the Throwable catch and yields
                // null.
                instance = cls.getConstructor(Context.class).newInstance(context);
            } catch (NoSuchMethodException e) {
                instance = cls.getConstructor().newInstance();
            }
            return api.cast(instance);
        } catch (ClassNotFoundException e) {
            // 类不存在, 静默回退
            return null;
        } catch (Throwable t) {
            // Catching Throwable also covers linkage errors and exceptions thrown inside the
            // plugin constructor.
            log("外挂类加载失败，回退内置实现: " + className + " -> " + t);
            return null;
        }
    }

    private static String readMetaString(Context context, String key) {
        if (context == null || key == null) {
            return null;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = appInfo.metaData;
            // An app without any meta-data gives a null bundle, handled as no declaration.
            if (meta == null) {
                return null;
            }
            String v = meta.getString(key);
            return v == null ? null : v.trim();
        } catch (Throwable t) {
            // Any failure reading the package info counts as no declaration.
            return null;
        }
    }

    private static void log(String msg) {
        try {
            // A logging failure is swallowed so it can never abort plugin loading.
            K3Logger.dM("[ExternalPlugin] " + msg);
        } catch (Throwable ignored) {
            // 日志不可用不影响加载
        }
    }
}
