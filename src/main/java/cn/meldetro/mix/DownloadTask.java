package cn.meldetro.mix;

import java.io.File;

/** A file to download: from where, and the file it ends up as. */
public final class DownloadTask {
    public final String url;
    public final File target;

    public DownloadTask(String url, File target) {
        this.url = url;
        this.target = target;
    }
}
