/*
 * Hands download commands from UI code to the download service and answers questions about
 * downloads already on disk or in the manager's lists. Each command builds an Intent with the
 * shared download-service action, limits it to this app's package and puts a numeric "type" extra
 * plus the task's url, so the receiving side can tell commands apart only by that type. The file
 * checks turn a URL into a file name under StorageUtils.FILE_ROOT, and the queue checks pass
 * through to DownloadManager's static lookups.
 */
package cn.ixvanor.guangyulol.download;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.ixvanor.installlib.PackageUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 获取下载栏数据的工具类
 */
public class DownLoadUtils {

    /**
     * 启动下载服务
     */
    public static void startService(Context context) {
        // Uses an explicit component with type -1 and an empty action, unlike the other commands,
        // which use the shared action string.
        Intent service = new Intent(context, DownloadService.class);
        service.putExtra("type", -1);
        service.setAction("");
        context.startService(service);
    }

    /**
     * 添加下载任务
     * 
     * @param icon
     * @param packagename
     * @param appname
     * @param url
     */
    public static void addDownLoadTask(Context context, String icon, String packagename, String appname, String url) {
        // Both storage checks run before anything is sent; a failing check shows a toast and no
        // intent goes out.
        if (!StorageUtils.isSDCardPresent()) {
            Toast.makeText(context, "未发现SD卡", Toast.LENGTH_LONG).show();
        } else if (!StorageUtils.isSdCardWritable()) {
            Toast.makeText(context, "SD卡不能读写", Toast.LENGTH_LONG).show();
        } else {
            try {
                // A failing mkdir is only printed, and the add intent is still sent afterwards.
                StorageUtils.mkdir();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Intent addIntent = new Intent("cn.ixvanor.guangyulol.downloadservice.action");
            // Limits the implicit action to this app's own package, so only a service in this app
            // can receive it.
            addIntent.setPackage(context.getPackageName());
            // Type 6 together with icon, package name, app name and url carries everything the
            // service needs to build the task.
            addIntent.putExtra("type", 6);
            addIntent.putExtra("icon", icon);
            addIntent.putExtra("packagename", packagename);
            addIntent.putExtra("appname", appname);
            addIntent.putExtra("url", url);
            context.startService(addIntent);
        }
    }

    /**
     * 暂停任务
     * 
     * @param url
     */
    public static void pauseDownLoadTask(Context context, String url) {
        Intent pauseIntent = new Intent("cn.ixvanor.guangyulol.downloadservice.action");
        pauseIntent.setPackage(context.getPackageName());
        // Pause, continue and delete share the action and url extra and differ only in type (3, 5
        // and 4).
        pauseIntent.putExtra("type", 3);
        pauseIntent.putExtra("url", url);
        context.startService(pauseIntent);
    }

    /**
     * 继续任务
     * 
     * @param url
     */
    public static void continueDownLoadTask(Context context, String url) {
        Intent continueIntent = new Intent("cn.ixvanor.guangyulol.downloadservice.action");
        continueIntent.setPackage(context.getPackageName());
        continueIntent.putExtra("type", 5);
        continueIntent.putExtra("url", url);
        context.startService(continueIntent);
    }

    /**
     * 删除任务
     * 
     * @param url
     */
    public static void deleteDownLoadTask(Context context, String url) {
        Intent deleteIntent = new Intent("cn.ixvanor.guangyulol.downloadservice.action");
        deleteIntent.setPackage(context.getPackageName());
        deleteIntent.putExtra("type", 4);
        deleteIntent.putExtra("url", url);
        context.startService(deleteIntent);
    }

    /**
     * 安装APK
     */
    public static void install(Context context, String url) {
        // The APK path comes from the url through StorageUtils.getApkPath, and the boolean result
        // of installNormal is ignored.
        PackageUtils.installNormal(context, StorageUtils.getApkPath(url));
    }

    /**
     * 获取下载的apk状态
     * 
     * @param url
     */
    public static void getAPKState(String url) {
    }

    /**
     * 判断文件是否存在
     * 
     * @param url
     * @return
     */
    public static boolean isFileexist(String url) {
        boolean exist = false;
        String fileName;
        try {
            fileName = new File(new URL(url).getFile()).getName();
            File file = new File(StorageUtils.FILE_ROOT, fileName);
            exist = file.exists();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return exist;
    }

    /**
     * 获取临时文件的大小
     * 
     * @param url
     * @return
     */
    public static long getTempFileSize(String url) {
        String fileName;
        try {
            fileName = new File(new URL(url).getFile()).getName();
            // Looks for the partial file named with a ".download" suffix; -1 means it is missing
            // or the url is malformed, while 0 means an empty partial file exists.
            File file = new File(StorageUtils.FILE_ROOT, fileName + ".download");
            if (file != null && file.exists()) {
                return file.length();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 查找队列中是否有该任务
     * 
     * @param url
     * @return
     */
    public static synchronized boolean isInTaskQueue(String url) {
        // Takes the DownLoadUtils class lock and then DownloadManager's class lock; returns false
        // until a DownloadManager has been constructed.
        return DownloadManager.isInTaskQueue(url);
    }

    /**
     * 判断暂停队列中是否有该任务
     * 
     * @param url
     * @return
     */
    public static synchronized boolean isInPauseTask(String url) {
        return DownloadManager.isInPauseTask(url);
    }

    /**
     * 判断正在下载的列表中是否有该任务
     * 
     * @param url
     * @return
     */
    public static synchronized boolean isIndownloadingTask(String url) {
        return DownloadManager.isIndownloadingTask(url);
    }

}
