/*
 * An immutable value carrying one update offer's title, text, download address and update type,
 * all set once in the constructor and only read afterwards.
 */
package cn.draritro.gamesdk.fuse.entity;

/**
 * An update that DownloadDialog offers. Update type 1 shows one button; 2 and 3 show two.
 */
public class UpdateInfo {
    private final String title;
    private final String content;
    private final String downloadUrl;
    private final int updateType;

    /**
     * No value is checked, so null texts and any updateType are stored as given.
     */
    public UpdateInfo(String title, String content, String downloadUrl, int updateType) {
        this.title = title;
        this.content = content;
        this.downloadUrl = downloadUrl;
        this.updateType = updateType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getUpdateType() {
        return updateType;
    }
}
