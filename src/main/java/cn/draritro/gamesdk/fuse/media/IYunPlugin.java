package cn.draritro.gamesdk.fuse.media;

/**
 * A cloud channel plugin that ExternalPluginLoader.loadYun loads.
 */
public interface IYunPlugin {
}
