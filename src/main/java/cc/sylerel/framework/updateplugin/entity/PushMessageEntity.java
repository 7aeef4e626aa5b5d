/*
 * Serializable record of one APK download: the source URL, the target and resume files, the size,
 * the notification settings and progress flags. JDownloadManager fills it in, writes it to disk
 * with ObjectOutputStream and passes it to the download service as an Intent extra. Equality and
 * hashing use only the URL, so in that class's maps the entity acts as a per-URL key.
 */
package cc.sylerel.framework.updateplugin.entity;

import java.io.File;
import java.io.Serializable;

public class PushMessageEntity implements Serializable {

    /**
     * Bit flags for downloadType. startDownload ORs TYPE_WIFI with the caller's type, so passing
     * TYPE_DATA yields 0x03 and passing TYPE_WIFI stays 0x01.
     */
    public static final int TYPE_WIFI = 0x01;
    public static final int TYPE_DATA = 0x02;
    /**
     * Fixed at 1 so task files written into the dfs directory stay readable by prepare() after
     * compatible edits to this class.
     */
    private static final long serialVersionUID = 1L;
    private String apkUrl;              //下载地址
    private boolean isShowNotification; //是否显示通知栏
    private int downloadType;           //下载的方式
    private File SaveTargetFile; //最终保存的APK文件路径
    private File breakPointFile;        //断点续传文件名
    private File fileName;             //APK文件名
    /**
     * Set true by the completion handler before the entity is serialized again; prepare() uses it
     * to choose between resuming the download and offering the install.
     */
    private boolean isComplete;        //是否下载完成
    private boolean start;            //是否已经开始下载
    private long fileSize;             //apk的大小
    /**
     * Package-private and serialized along with the entity; prepare() reads its package name,
     * download file and completion notification id back from disk.
     */
    NotificationEntity nitificationEntity;

    public NotificationEntity getNitificationEntity() {
        return nitificationEntity;
    }

    public void setNitificationEntity(NotificationEntity nitificationEntity) {
        this.nitificationEntity = nitificationEntity;
    }

    public boolean isStart() {
        return start;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public File getFileName() {
        return fileName;
    }

    public void setFileName(File fileName) {
        this.fileName = fileName;
    }

    public File getSaveTargetFile() {
        return SaveTargetFile;
    }

    public void setSaveTargetFile(File saveTargetFile) {
        SaveTargetFile = saveTargetFile;
    }

    public File getBreakPointFile() {
        return breakPointFile;
    }

    public void setBreakPointFile(File breakPointFile) {
        this.breakPointFile = breakPointFile;
    }

    public PushMessageEntity() {
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public boolean isShowNotification() {
        return isShowNotification;
    }

    public void setShowNotification(boolean showNotification) {
        isShowNotification = showNotification;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    @Override
    public String toString() {
        return "PushMessageEntity{" +
                "apkUrl='" + apkUrl + '\'' +
                ", isShowNotification=" + isShowNotification +
                ", downloadType=" + downloadType +
                ", SaveTargetFile=" + SaveTargetFile +
                ", breakPointFile=" + breakPointFile +
                ", fileName=" + fileName +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        //判断的依据是 APK同一个下载地址就只下载一次
        PushMessageEntity pme = (PushMessageEntity) o;
        // Only apkUrl is compared, so two entities with the same URL are equal whatever their
        // files or flags. The precondition is that apkUrl is non-null and o is a
        // PushMessageEntity.
        return apkUrl.equals(pme.getApkUrl());
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    /**
     * Kept in step with equals, so a HashMap lookup with an entity that was deserialized or built
     * again finds the entry stored under the original.
     */
    @Override
    public int hashCode() {
        //保持相同APK下载地址hashcode一致
        return apkUrl.hashCode();
    }
}
