/*
 * Coordinates APK update downloads through static state. It dedupes URLs in an in-flight list,
 * keeps per-file markers in the downloadInfo SharedPreferences, serializes each task into the
 * app's dfs directory and starts DownloadService with the task. startDownload either installs an
 * APK that is already verified or queues a new task, and prepare() replays saved tasks after a
 * restart. The service's completion reaches sMainHandler on the main thread, which fires the
 * caller's callback, clears the URL from both in-flight lists, stores the APK's MD5 and rewrites
 * the task file as complete.
 */
package cc.sylerel.framework.updateplugin.export;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cc.sylerel.framework.updateplugin.DownloadService;
import cc.sylerel.framework.updateplugin.Utils;
import cc.sylerel.framework.updateplugin.entity.NotificationEntity;
import cc.sylerel.framework.updateplugin.entity.PushMessageEntity;
import cc.sylerel.framework.updateplugin.inter.AbsServiceImplement;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.utils.ComUtil;
import cc.sylerel.framework.utils.x;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class JDownloadManager {
    /**
     * Preferences are keyed by APK file name: the name itself maps to the breakpoint file name,
     * name+"b" to the completion flag and name+"MD5" to the hash, while "downIndex" numbers the
     * serialized task files.
     */
    static SharedPreferences sSp = null;
    static SharedPreferences.Editor sEditor = null;
    /**
     * URLs that are queued or downloading. While a URL is present here, startDownload ignores it,
     * until the completion handler removes it.
     */
    public static List<String> urls = new ArrayList<>();
    /**
     * 关于 notifyId:
     * 第一个通知(普通通知) ID是 notifyId
     * 第二个通知(完成通知) ID是 notifyId + 1
     * 每下载一个新程序 notifyId = notifyId + 2;
     */
    static int notifyId = 0;
    /**
     * Given to each new task's notification and then incremented, so the first download gets -2,
     * the second -1, the third 0, and so on.
     */
    static int sPriority = -2;
    /**
     * Fifty action strings, key0 to key49, that CompReceiver accepts.
     */
    public static List<String> sActionKeys = new ArrayList<>();

    public static int sIndex = 0;
    /**
     * Task file for each entity. Keys match by URL, so the completion handler finds the file from
     * whatever entity instance the message carries.
     */
    private static HashMap<PushMessageEntity, File> sPmeFile = new HashMap<>();
    /**
     * Callbacks by entity. A null callback may be stored, and it is skipped on completion; entries
     * are not removed after they fire.
     */
    private static HashMap<PushMessageEntity, ICompleteCallback> callbacks = null;

    static {
        for (int i = 0; i < 50; i++) {
            sActionKeys.add("key" + i);
        }
        sSp = x.app().getSharedPreferences("downloadInfo", Context.MODE_PRIVATE);
        sEditor = sSp.edit();
        callbacks = new HashMap<>();
        //定义一个主线程的Handler
        sMainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                //获取发送回来的APK下载信息实体对象
                PushMessageEntity pme = (PushMessageEntity) msg.obj;
                // The lookup relies on URL equality, so the entity coming back in the message need
                // not be the instance that was registered.
                ICompleteCallback callback = callbacks.get(pme);
                if (callback != null) {
                    callback.onComplete(pme.getSaveTargetFile());
                }
                //1.正在下载的列表删除
                urls.remove(pme.getApkUrl());
                AbsServiceImplement.urls.remove(pme.getApkUrl());
                //单纯存了一个MD5值
                String md5 = Utils.encrytionToMD5(pme.getSaveTargetFile().getAbsolutePath());
                //将计算出来的MD5 单纯放在一个SharedPreference里面
                sEditor.putString(pme.getFileName().getName() + "MD5", md5);
                // This hash is what startDownload later compares with a fresh hash of the file
                // before installing without a download, and what prepare() and CompReceiver
                // require before they offer the install.
                sEditor.apply();
                File file = sPmeFile.get(pme);
                // Null when the task file could not be written; in that case the copy on disk
                // keeps isComplete false.
                if (file != null) {
                    pme.setComplete(true);
                    changeJavaBeanFileMarker(pme, file);
                }
            }
        };
    }


    /**
     * 开始APK下载 (Public前缀的关于下载的方法只有这一个)
     *
     * @param apkUrl               下载地址
     * @param isShowNotification   是否显示通知栏
     * @param type                 下载类型
     * @param fileSize             APK的大小
     * @param nitifyTitle          普通通知显示的文字
     * @param packageName          APK的包名
     * @param callBack             回调
     */
    public static void startDownload(String apkUrl, boolean isShowNotification, int type,
                                     long fileSize, String nitifyTitle, String packageName, ICompleteCallback callBack) {
        //校验下载完成标记、本地文件是否存在、文件大小和MD5
        //安装包的名字
        String fileName = Utils.getApkName(apkUrl);
        //APK的目录
        File savePathFile = new File(Environment.getExternalStorageDirectory(), fileName);
        //已经下载完毕过一次，且已经存在
        if (getCompleteMarker(fileName) && savePathFile.exists() && savePathFile.length() > 0) {
            // The direct-install path needs the completion flag, an existing non-empty file and a
            // stored MD5 equal to a fresh hash. Only then is the APK installed with no service
            // started; the urls.remove below clears any leftover entry for this URL.
            String md5Marker = getMD5Marker(fileName);
            if (!TextUtils.isEmpty(md5Marker)) {
                //APK文件MD5不变
                String fileMd5 = Utils.encrytionToMD5(savePathFile.getAbsolutePath());
                if (fileMd5.equals(md5Marker)) {
                    Utils.installPackage(savePathFile);
                    AKLogUtil.e("AkSDK_Update", "JDownloadManager：安装:" + savePathFile.getAbsolutePath());
                    //执行了安装脚本，所以要把它从正在下载的队列中移除出去。
                    urls.remove(apkUrl);
                    return;
                }
            }
        }
        //获取已经记录的断点文件
        String breakPointName = sSp.getString(fileName, "");
        // The breakpoint name is created once per APK file name, as the current millis plus
        // ".path", and reused on later calls so the service can resume into the same file. The
        // completion flag is reset to false only when that name is first created.
        if (TextUtils.isEmpty(breakPointName)) {
            breakPointName = System.currentTimeMillis() + ".path";
            sEditor.putString(fileName, breakPointName);
            sEditor.apply();
            //设置下载完成的标记 为false
            setCompleteMarker(fileName, false);
        }
        File breakPointFile = new File(Environment.getExternalStorageDirectory(), breakPointName);

        PushMessageEntity pme = new PushMessageEntity();
        pme.setApkUrl(apkUrl);//下载链接
        pme.setDownloadType(PushMessageEntity.TYPE_WIFI | type);
        pme.setShowNotification(isShowNotification);
        pme.setFileName(new File(fileName));//apk名称
        pme.setSaveTargetFile(savePathFile);//apk本地存储路径
        pme.setBreakPointFile(breakPointFile);//断点下载文件，相当于一个缓存文件。
        pme.setFileSize(fileSize);
        pme.setStart(false);
        pme.setComplete(false);

        NotificationEntity ne = new NotificationEntity();
        // Each task reserves two notification ids. With notifyId at 0, progress uses 0, completion
        // uses 1, and the next task starts at 2.
        ne.setDownloadId(notifyId);
        ne.setCompDownloadId(notifyId + 1);
        notifyId += 2;
        ne.setTitle(nitifyTitle);
        ne.setPackageName(packageName);
        ne.setPriority(sPriority);
        sPriority++;
        pme.setNitificationEntity(ne);
        // Always creates a new task file, unlike the resume path in prepare(), which reuses the
        // existing one.
        startDownload(pme, true, callBack);
    }

    private static void startDownload(PushMessageEntity pme, boolean isCreateJavaFile, ICompleteCallback callBack) {
        startDownload(pme, isCreateJavaFile, null, callBack);
    }

    /**
     * 将下载任务加入队列并启动下载服务，已在队列中的地址不会重复添加。
     * isCreateJavaFile 为 true 时新建序列化文件，否则沿用传入的序列化文件。
     */
    private static void startDownload(PushMessageEntity pme, boolean isCreateJavaFile, File file, ICompleteCallback callBack) {
        // Dedupes by URL: a second request for a URL already in urls returns before callbacks is
        // touched, so that caller's callback is never registered.
        String apkUrl = pme.getApkUrl();
        for (String url : urls) {
            if (url.equals(apkUrl)) {
                AKLogUtil.e("AkSDK_Update", "JDownloadManager: 下载队列已经添加过了：" + url);
                return;
            }
        }
        AKLogUtil.e("AkSDK_Update", "JDownloadManager: 下载队列添加：" + apkUrl);
        urls.add(apkUrl);
        // New tasks get a new file. Resumed tasks reuse the file they were read from, so on
        // completion the handler rewrites it in place.
        if (isCreateJavaFile) {
            //将APK下载实体对象序列化到本地
            File beanFile = saveJavaBean(pme);
            sPmeFile.put(pme, beanFile);
        } else {
            if (file != null) {
                sPmeFile.put(pme, file);
            }
        }
        Intent intent = new Intent(x.app(), DownloadService.class);
        intent.putExtra("AbsServiceImplement", JServiceImplement.getInstance());
        intent.putExtra("entity", pme);
        // Registered just before the service starts, under the entity, so the completion handler
        // can find it by URL.
        callbacks.put(pme, callBack);
        AKLogUtil.e("AkSDK_Update", "callbacks: size:" + callbacks.size());
        x.app().startService(intent);
        AKLogUtil.e("AkSDK_Update", "开启推送下载服务");
    }

    /**
     * 标记下载完成
     *
     * @param complete true 完成  false 未完成
     */
    static void setCompleteMarker(String fileName, boolean complete) {
        // apply() writes to disk asynchronously, but getCompleteMarker sees the new value in
        // memory at once.
        sEditor.putBoolean(fileName + "b", complete);
        sEditor.apply();
    }

    /**
     * 获取下载完成标记
     *
     * @return true 完成  false 未完成
     */
    static boolean getCompleteMarker(String fileName) {
        // Defaults to false for a file that was never marked.
        return sSp.getBoolean((fileName + "b"), false);
    }

    /**
     * 获取MD5缓存标记
     */
    static String getMD5Marker(String fileName) {
        // Returns an empty string when no hash has been stored for this file.
        return sSp.getString(fileName + "MD5", "");
    }

    /**
     * 改变下载完成后 文件的标记
     */
    private static void changeJavaBeanFileMarker(PushMessageEntity pme, File beanFile) {
        ObjectOutputStream oos = null;
        try {
            // Replaces the task file with the current entity, which now has isComplete true;
            // errors are printed and not rethrown.
            oos = new ObjectOutputStream(new FileOutputStream(beanFile));
            oos.writeObject(pme);
            oos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.closeStream(oos);
        }
    }


    /**
     * 将APK下载实体对象序列化到本地
     */
    private static File saveJavaBean(PushMessageEntity pme) {
        // Task files are named data<downIndex>.obj. For example, with downIndex at 3 this writes
        // data3.obj and stores 4.
        int index = sSp.getInt("downIndex", 0);
        ObjectOutputStream oos = null;
        File beanFile = null;
        try {
            File file = x.app().getDir("dfs", Context.MODE_PRIVATE);
            File[] files = file.listFiles();
            // Deletes the first stored task with the same URL, so a re-requested APK does not
            // leave a second file for prepare() to replay; a file that cannot be read is skipped.
            for (File f : files) {
                //读不出的序列化文件跳过，不影响本次保存
                try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f))) {
                    PushMessageEntity obj = (PushMessageEntity) ois.readObject();
                    //判断这个新创建出来的对象 是否和之前已经存在的序列化文件相等，相等就删除。
                    if (pme.equals(obj)) {
                        f.delete();
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            File dataFile = new File(file, "data" + index + ".obj");
            dataFile.createNewFile();
            oos = new ObjectOutputStream(new FileOutputStream(dataFile));
            oos.writeObject(pme);
            oos.flush();
            index++;
            beanFile = dataFile;
            AKLogUtil.e("AkSDK_Update", "序列化对象写入完毕");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.closeStream(oos);
            // Runs even on failure. The index only advances after a successful write, so a failed
            // attempt reuses the same number.
            sEditor.putInt("downIndex", index);
            sEditor.apply();
        }
        // Null if any step threw before the write finished.
        return beanFile;
    }

    static final Handler sMainHandler;

    /**
     * onComplete runs on the main thread and receives the task's save target file.
     */
    public static abstract class ICompleteCallback {
        public abstract void onComplete(File file);
    }

    /**
     * 初始化时从磁盘读取序列化的下载任务：
     * 未完成的任务继续下载；
     * 已完成但未安装的弹出安装通知；
     * 安装包已被删除或没有MD5记录的，删除对应的序列化文件。
     */
    public static void prepare() {
        AKLogUtil.e("AkSDK_Update", "prepare() 函数 初始化被调用了。");
        ObjectInputStream ois = null;
        //获取保存序列化文件的目录
        File file = x.app().getDir("dfs", Context.MODE_PRIVATE);
        // Each file is read independently; one that fails to deserialize is printed and skipped,
        // and the loop moves on.
        File[] files = file.listFiles();
        AKLogUtil.e("AkSDK_Update", "序列化文件个数：" + files.length);
        for (File f : files) {
            AKLogUtil.e("AkSDK_Update", "序列化文件：" + f.getName());
            try {
                ois = new ObjectInputStream(new FileInputStream(f));
                PushMessageEntity pme = (PushMessageEntity) ois.readObject();
                // An incomplete task goes back through startDownload with its own file and no
                // callback; the URL dedupe stops a task from being queued twice.
                if (!pme.isComplete()) {
                    //未完成的任务继续下载
                    AKLogUtil.e("AkSDK_Update", "发现未下载完成的任务：" + pme.getApkUrl());
                    startDownload(pme, false, f, null);
                } else {
                    AKLogUtil.e("AkSDK_Update", "发现已下载完成的任务：" + pme.getApkUrl());
                    // When the package is installed, its task file is kept and no notification is
                    // shown.
                    if (ComUtil.isAppInstalled(x.app(), pme.getNitificationEntity().getPackageName())) {
                        AKLogUtil.e("AkSDK_Update", "已安装的包【不弹出通知】：" + pme.getApkUrl());
                    } else {
                        /**
                         * 分三种情况:
                         * 1.已下载的安装包没有被删除且有MD5记录 (显示已下载完成的通知)
                         * 2.已下载的安装包被删除了 (删除相应的序列化文件)
                         * 3.没有MD5记录 (删除相应的序列化文件)
                         */
                        File downloadFile = pme.getNitificationEntity().getDownloadFile();
                        String fileName = downloadFile.getName();
                        // The APK must still exist and carry the completion flag; otherwise the
                        // task file is deleted.
                        if (downloadFile.exists() && getCompleteMarker(fileName)) {
                            if (TextUtils.isEmpty(getMD5Marker(fileName))) {
                                AKLogUtil.e("AkSDK_Update", "MD5的值为空！【设置了下载完成标记。但没有写入MD5值。特殊处理：删除序列化文件;】");
                                f.delete();
                            } else {
                                AKLogUtil.e("AkSDK_Update", "未已安装的包【弹出通知】：" + pme.getApkUrl());
                                //弹出通知
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                intent.addCategory("android.intent.category.DEFAULT");
                                intent.setDataAndType(Utils.apkUri(downloadFile), "application/vnd.android.package-archive");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // Request code 0 is shared, but each intent carries a different
                                // APK Uri, so Intent.filterEquals keeps their PendingIntents apart
                                // and FLAG_UPDATE_CURRENT does not merge them.
                                PendingIntent pIntent = PendingIntent.getActivity(x.app(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                Notification nf = new Notification.Builder(x.app())
                                        .setContentTitle("下载完成")
                                        .setSmallIcon(AbsServiceImplement.iconId)
                                        .setLargeIcon(AbsServiceImplement.appBitmap)
                                        .setAutoCancel(true)
                                        .setContentIntent(pIntent)
                                        .build();
                                NotificationManager nm = (NotificationManager) x.app().getSystemService(Context.NOTIFICATION_SERVICE);
                                // Uses the completion id reserved when the task was created and
                                // records it in AbsServiceImplement.sNotifyIds.
                                int notifyId = pme.getNitificationEntity().getCompDownloadId();
                                AbsServiceImplement.sNotifyIds.add(notifyId);
                                nm.notify(notifyId, nf);
                            }
                        } else {
                            AKLogUtil.e("AkSDK_Update", "已下载的安装包被删除了！【序列化文件失效。已删除】");
                            f.delete();
                        }
                    }

                }
                // The stream is closed here on success; on failure the catch closes it.
                ois.close();
            } catch (Exception e) {
                e.printStackTrace();
                Utils.closeStream(ois);
            }
        }
    }
}
