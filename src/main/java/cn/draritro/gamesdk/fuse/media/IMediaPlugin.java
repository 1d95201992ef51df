package cn.draritro.gamesdk.fuse.media;

/**
 * A media channel plugin that ExternalPluginLoader.loadMedia loads.
 */
public interface IMediaPlugin {
}
