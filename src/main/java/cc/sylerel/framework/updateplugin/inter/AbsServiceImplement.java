/*
 * Base class for update download services. It holds static state shared by all of them: the app
 * icon, a handler thread whose looper getLooper returns, the URL list used for duplicate checks,
 * and the notification ids in use. init sets up per-instance notification ids, starts a
 * notification HandlerThread, and registers NotifyDownloadReceiver. sendBroadcast posts a Message
 * to NotifyHandler on that thread, which turns it into an app broadcast. init must run before
 * sendBroadcast, because mNotifyHandler is created there. onDestroy quits the thread and allows
 * init to run again.
 */
package cc.sylerel.framework.updateplugin.inter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cc.sylerel.framework.updateplugin.entity.ApkInfo;
import cc.sylerel.framework.updateplugin.entity.NotificationEntity;
import cc.sylerel.framework.updateplugin.receiver.NotifyDownloadReceiver;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.utils.x;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsServiceImplement implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 下载进行中
	 */
	public static final int DOWNLOADING = 0;
	/**
	 * The five type codes (0 to 4) are the Message.what values that NotifyHandler switches on, so
	 * they must stay distinct.
	 */
	public static final int DOWNLOADING_EXPORT = 4;
	/**
	 * 下载完成
	 */
	public static final int COMPLETE = 1;
	public static final int COMPLETE_EXPORT = 3;
	/**
	 * 下载停止
	 */
	public static final int PAUSE = 2;
	
	/**
	 * Holds 102 until init replaces it with a time-based id.
	 */
	public int downloadId = 102;
	public int completeDownloadId;
	public static Bitmap appBitmap;//应用图标Bitmap
	public static int iconId;//应用图标资源id
	/**
	 * Started in the static block and never quit here; all subclasses share its looper through
	 * getLooper.
	 */
	private static HandlerThread sHandlerThread=new HandlerThread("staticHandlerThread");
	public static List<String>urls;
	//已分配的通知id
	public static final List<Integer>sNotifyIds=new ArrayList<Integer>();
	static {
		sHandlerThread.start();
		//获取图标Bitmap，失败时使用系统默认图标
		try {
			PackageManager pm=x.app().getPackageManager();
			ApplicationInfo  appInfo=pm.getApplicationInfo(x.app().getPackageName(), 0);
			Drawable d=appInfo.loadIcon(x.app().getPackageManager());
			// Any Drawable that is not a BitmapDrawable throws ClassCastException here, which the
			// catch handles with the fallback icon.
			BitmapDrawable bd = (BitmapDrawable)d;
			appBitmap=bd.getBitmap();
			iconId=appInfo.icon;
		} catch (Exception e) {
			e.printStackTrace();
			AbsServiceImplement.iconId=android.R.drawable.sym_def_app_icon;
			appBitmap = BitmapFactory.decodeResource(x.app().getResources(), iconId);
		}
		
		// Shared by every instance, so check() sees URLs added by any service.
		urls=new ArrayList<String>();
    }
	protected Looper getLooper(){
		return sHandlerThread.getLooper();
	}
	/**
	 * 接收下载通知广播的接收器
	 */
	public NotifyDownloadReceiver receiver=null;
	
	/**
	 * Makes init a no-op once it has run, until onDestroy resets it.
	 */
	public boolean isInit=false;
	
	public void init(Context context){
		if(!isInit){
			// The cast keeps only the low 32 bits of the milliseconds, so the id may be negative.
			// The complete id is always the download id minus 2.
			downloadId=(int) System.currentTimeMillis();
			completeDownloadId = downloadId-2;
			sNotifyIds.add(downloadId);
			sNotifyIds.add(completeDownloadId);
			// Until this runs, mNotifyHandler is null and sendBroadcast would throw a
			// NullPointerException.
			mHandlerThread=new HandlerThread("notificationThread");
			mHandlerThread.start();
			mNotifyHandler = new NotifyHandler(mHandlerThread.getLooper());
			isInit=true;
			//注册接收下载通知广播
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN&&receiver==null) {
				receiver=new NotifyDownloadReceiver();
				IntentFilter inf=new IntentFilter();
				inf.addAction("com.hzp.demo.download");
				inf.addAction("com.hzp.demo.pause");
				inf.addAction("com.hzp.demo.complete");
				inf.addAction("com.hzp.demo.complete.export");
				inf.addAction("com.hzp.demo.download.export");
				//只收本应用发出的广播（Android 14 起须注明是否导出）
				if(context!=null){
					// The RECEIVER_NOT_EXPORTED overload is used from API 33 (TIRAMISU); older
					// levels use the two-argument form.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.registerReceiver(receiver, inf, Context.RECEIVER_NOT_EXPORTED); else context.registerReceiver(receiver, inf);
				}else{
					// With no context given, the application context is used; if registration
					// fails, receiver is cleared, which also silences NotifyHandler.
					Context appContext = x.app().getApplicationContext();
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) appContext.registerReceiver(receiver, inf, Context.RECEIVER_NOT_EXPORTED); else appContext.registerReceiver(receiver, inf);
					} catch (Exception e) {
						e.printStackTrace();
						receiver=null;
					}

				}
			}
		}

		
		
	}
	/**
	 * A linear scan. The first call for a URL adds it and returns false; later calls return true
	 * until the URL is removed, for example by onError.
	 */
	public boolean check(final String url){
		boolean found=false;
		for(String u:urls){
			if(u.equals(url)){
				found=true;
				AKLogUtil.e(StringConstant.TAG, "AbsServiceImplement: 下载队列已添加：" + u);
				break;
			}
		}
		if(!found){
			urls.add(url);
		}
		return found;
	}
	/**
	 * 注销广播接收器
	 */
	public void onDestroy(Context context){
	    // init must have run first, since mHandlerThread is set only there. The ids added to
	    // sNotifyIds stay in the list.
	    if(receiver!=null)
	    context.unregisterReceiver(receiver);
	    //释放通知线程，再次init时重新注册并创建
	    receiver=null;
	    mHandlerThread.quit();
	    isInit=false;
	}
	
	
	private HandlerThread mHandlerThread;
    /**
     * 负责更新下载进度的子线程Handler对象
     */
    private NotifyHandler mNotifyHandler;
    
    /**
     * Queues the message for the notification thread; it is handled in the order sent.
     */
    public void sendBroadcast(int type,NotificationEntity entity){
    	Message msg=Message.obtain();
        msg.what=type;
        msg.obj=entity;
        mNotifyHandler.sendMessage(msg);
    }
    /**
     * 发送Broadcast实现更新通知栏UI，为了实现发送消息、解析消息的方便，故使用内部类继承Handler。
     * NotifyHandler是一个用于更新下载进度的Handler对象(继承自Handler)对象。利用消息规则，将需要传递的数据参数设为Message对象的属性，以便接收。
     */
    public class NotifyHandler extends Handler{
    	public NotifyHandler(Looper looper){
    		super(looper);
    	}
    	@Override
    	public void handleMessage(Message msg) {
    		// All messages are dropped while no receiver is registered.
    		if(receiver!=null){
	    	 	NotificationEntity entity = (NotificationEntity) msg.obj;
	    		switch (msg.what) {
	    		case DOWNLOADING:
	    			Intent intent=new Intent("com.hzp.demo.download");  
	    			intent.putExtra("process", entity.getProgress());
	    			intent.putExtra("notifyId", entity.getDownloadId());
	    			intent.putExtra("title", entity.getTitle());
	    			x.app().sendBroadcast(intent);  
	    			break;
	    		case COMPLETE:
					Intent intent2=new Intent("com.hzp.demo.complete");
					intent2.putExtra("preId", entity.getDownloadId());
					intent2.putExtra("notifyId", entity.getCompDownloadId());
					// The File goes in as a Serializable extra.
					intent2.putExtra("installFile", entity.getDownloadFile());
					x.app().sendBroadcast(intent2);
					break;
	    		case PAUSE:
	    			Intent intent3=new Intent("com.hzp.demo.pause");
					intent3.putExtra("notifyId", entity.getDownloadId());
					x.app().sendBroadcast(intent3);
	    			break;
	    		case COMPLETE_EXPORT:
					Intent intent4=new Intent("com.hzp.demo.complete.export");
					intent4.putExtra("entity", entity);
					x.app().sendBroadcast(intent4);
	    			break;
	    		case DOWNLOADING_EXPORT:
					Intent intent5=new Intent("com.hzp.demo.download.export");
					intent5.putExtra("process", entity.getProgress());
					intent5.putExtra("notifyId", entity.getDownloadId());
					intent5.putExtra("title", entity.getTitle());
					// Only the export progress broadcast carries the priority.
					intent5.putExtra("priority", entity.getPriority());
					x.app().sendBroadcast(intent5);
	    		    break;
				}
    		}
    	}
    }
    /**推送消息的下载更新进度*/
    public void sendBroadcast(int type,float progress,File downloadFile,int idownloadId, int iCompleteDownloadId,String title){
    	// The float progress is truncated to an int, for example 99.9 becomes 99.
    	NotificationEntity ne=new NotificationEntity();
    	ne.setProgress((int)progress);
    	ne.setDownloadId(idownloadId);
    	ne.setCompDownloadId(iCompleteDownloadId);
    	ne.setTitle(title);
    	ne.setDownloadFile(downloadFile);
    	sendBroadcast(type,ne);
    }
	public void sendBroadcast(int type,float progress,File downloadFile){
		// Uses this instance's ids from init and leaves the title null.
		sendBroadcast(type,progress,downloadFile,downloadId,completeDownloadId,null);
    }
	/**
	 * 获取当前下载状态
	 * @return 若返回0，表示当前没有下载任务;其他则有下载或准备下载任务
	 */
	public abstract int getState();
	/**
	 * 开始下载
	 */
	public abstract void startDownload();
	/**
	 * 暂停下载
	 */
	public abstract void pauseDownload();
	/**
	 * 重新开始下载
	 */
	public abstract void restartDownload();
	
	public abstract boolean checkTargetFile();
	public abstract void setApkInfo(final ApkInfo apkInfo);
	public abstract ApkInfo getApkInfo();
	
	public abstract void downloadFile();
}
