/*
 * Downloads one file over HTTP into a local file sized in advance, resuming from a byte offset
 * that it keeps in a separate temp file, and reports progress, pause, completion, failure and
 * bad-URL results to a DownloadListener on the thread of a supplied Looper. The caller sets the
 * temp file, Looper, send interval and listener, then calls downloadFile, which blocks on the
 * calling thread. While bytes are copied, a MyAsyncTask posts the shared mProgress pair every
 * sendTime milliseconds until mDownloading clears. Pausing is cooperative: another thread sets
 * STATE_PAUSE, and the copy loop checks it after each chunk.
 */
package cc.sylerel.framework.updateplugin.core;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import cc.sylerel.framework.updateplugin.Utils;
import cc.sylerel.framework.util.AKLogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @Description: 网络下载类。通过HttpURLConnection来实现
 */
public class NetworkManager {
	public static final int STATE_START = 0;
	public static final int STATE_PAUSE = 1;
	public static final int STATE_COMPLETE = 2;
	public static final int STATE_DOWNLOAD = 3;
	public static final int STATE_FAIL = 4;
	public static final int STATE_ERROR = 5;
	//文件下载URL地址
	private String mFileUrl;
	//文件保存路径
	private File mSaveFilePath;
	//文件大小
	private long mApkSize;
	//记录断点的文件
	private File mTempFile;
	//下载状态
	private volatile int mState;
	/**
	 * Starts true and is cleared on pause, completion or a reported failure; clearing it is what
	 * ends the progress loop below.
	 */
	private volatile boolean mDownloading = true;
	//监听接口
	private DownloadListener listener;
	//文件开始结束位置
	private int mStart, mEnd;
	//下载进度最后位置
	private int lastPos;
	//发送消息的间隔时间
	private int sendTime;
	//下载进度参数
	private int[] mProgress;
	private Looper mLooper;
	//下载期间定时向主线程发送进度
	private MyAsyncTask mProgressTask = new MyAsyncTask() {
		@Override
		public void onPrevious() {
		}
		
		@Override
		public void onPost() {
		}
		
		@Override
		public void onWorkThread() {
			// Until the first chunk is written, mProgress is still {0, 0}, so early posts report
			// zero size and zero bytes.
			while (mDownloading) {
				runInMainThread(STATE_DOWNLOAD, mProgress[0], mProgress[1]);
				SystemClock.sleep(sendTime);
			}
		}
	};
	
	public NetworkManager(String fileUrl, File saveFilePath, long apkSize) {
		super();
		mProgress = new int[2];
		this.mFileUrl = fileUrl;
		this.mSaveFilePath = saveFilePath;
		this.mApkSize = apkSize;
		this.mState = STATE_START;
	}
	
	public void setTempFile(File file) {
		this.mTempFile = file;
	}
	
	public void setSendTime(int time) {
		this.sendTime = time;
	}
	
	public void setLooper(Looper looper) {
		this.mLooper = looper;
	}
	
	/**
	 * 执行下载方法
	 */
	public void downloadFile() {
		HttpURLConnection conn = null;
		RandomAccessFile raf1 = null;
		try {
			if (mApkSize == 0) {
				throw new Exception("获取文件长度失败");
			} else {
				URL url = new URL(mFileUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				//设置超时间为5秒
				conn.setConnectTimeout(5 * 1000);
				//下载位置
				mStart = 0;
				// mEnd is the last byte index: for a size of 1000 it is 999, giving "bytes=0-999".
				mEnd = (int) (mApkSize - 1);
				if (mTempFile.exists() && mTempFile.length() > 0) {
					FileInputStream fileInputStream = new FileInputStream(mTempFile);
					BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream));
					// The temp file holds the decimal offset written by the copy loop. It is used
					// only when 0 < savedPos < mEnd, so a saved 400 gives "bytes=400-999".
					int savedPos = Integer.parseInt(reader.readLine());
					if (savedPos > 0 && savedPos < mEnd) {
						mStart = savedPos;
					}
					reader.close();
				}
				AKLogUtil.e("AkSDK_Update","NetworkManager: mStart:" + mStart + " mEnd:" + mEnd);
				conn.setRequestProperty("Range", "bytes=" + mStart + "-" + mEnd);
				int responseCode = conn.getResponseCode();
				// A 200 reply carries the whole body, so writing must restart at byte 0 rather
				// than at the saved offset.
				if (responseCode == HttpURLConnection.HTTP_OK) {//服务器不支持断点，返回整个文件：从头写
					mStart = 0;
				}
				if (responseCode == HttpURLConnection.HTTP_PARTIAL || responseCode == HttpURLConnection.HTTP_OK) {
					mProgressTask.execute();
					AKLogUtil.e("AkSDK_Update","NetworkManager: 请求部分资源成功。开始下载");
					raf1 = new RandomAccessFile(mSaveFilePath, "rwd");
					// Sizing the file to the full length first lets seek land on a resume offset
					// beyond the current end.
					raf1.setLength(mApkSize);
					raf1.seek(mStart);
					byte[] bb = new byte[1024 * 1024];
					InputStream is = conn.getInputStream();
					int temp;
					int total = 0;
					while ((temp = is.read(bb)) != -1) {
						raf1.write(bb, 0, temp);
						total += temp;
						lastPos = mStart + total;
						// The offset is rewritten after every chunk, so an interrupted run can
						// resume from the last byte that was written.
						RandomAccessFile raf2 = new RandomAccessFile(mTempFile, "rwd");
						raf2.write((lastPos + "").getBytes());
						raf2.close();
						mProgress[0] = (int) mApkSize;
						mProgress[1] = lastPos;
						// Pause is checked only after the chunk and its offset are saved, so a
						// later resume starts exactly at lastPos.
						if (mState == STATE_PAUSE) {
							mDownloading = false;
							runInMainThread(STATE_PAUSE);
							AKLogUtil.e("AkSDK_Update","NetworkManager: 下载暂停");
							break;
						}
					}
					// Reaching here without a pause means the stream ended, which counts as
					// complete.
					if (mState != STATE_PAUSE) {
						mDownloading = false;
						mState = STATE_COMPLETE;
						runInMainThread(STATE_COMPLETE, mSaveFilePath);
						AKLogUtil.e("AkSDK_Update","NetworkManager: 下载完成");
					}
					conn.disconnect();
				} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {//下载地址错误
					AKLogUtil.e("AkSDK_Update","NetworkManager: 下载的URL地址有问题。返回码是 404...下毛线哟");
					runInMainThread(STATE_ERROR);
				} else {//其他返回码（如5xx）按下载出错处理
					throw new Exception("下载失败，返回码：" + responseCode);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failure is reported and flagged only when a listener is set.
			if (listener != null) {
				mDownloading = false;
				mState = STATE_FAIL;
				runInMainThread(STATE_FAIL, e);
				AKLogUtil.e("AkSDK_Update","NetworkManager: 下载出错。稍后会自动重连的.淡定");
			}
		} finally {
			if (raf1 != null)
				Utils.closeStream(raf1);
			if (conn != null)
				conn.disconnect();
		}
	}
	
	public int getState() {
		return this.mState;
	}
	
	public void setState(int state) {
		this.mState = state;
	}
	
	public void setOnDownloadListener(DownloadListener callback) {
		this.listener = callback;
	}
	
	public boolean isDownloading() {
		return this.mDownloading;
	}
	
	public static interface DownloadListener {
		void onDownloadListener(long filesize, long downlength);
		
		void onFail(Throwable e);
		
		void onSuccess(File file);
		
		void onPause();
		
		void onError();
	}
	
	/**
	 * Posts with zero delay to mLooper's queue. Argument shapes depend on mark: DOWNLOAD takes two
	 * Integers (size, bytes), FAIL a Throwable, COMPLETE a File, PAUSE and ERROR none.
	 */
	private void runInMainThread(final int mark, final Object... obj) {
		final Handler mHandler = new Handler(mLooper);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				switch (mark) {
				case STATE_DOWNLOAD:
					int filesize = (Integer) obj[0];
					int downlength = (Integer) obj[1];
					listener.onDownloadListener(filesize, downlength);
					break;
				
				case STATE_FAIL:
					listener.onFail((Throwable) obj[0]);
					break;
				
				case STATE_COMPLETE:
					listener.onSuccess((File) obj[0]);
					break;
				
				case STATE_PAUSE:
					listener.onPause();
					break;
				
				case STATE_ERROR:
					listener.onError();
					break;
				
				}
			}
		}, 0);
	}
}
