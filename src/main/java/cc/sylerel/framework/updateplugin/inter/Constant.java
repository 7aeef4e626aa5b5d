/*
 * Static field, null until assigned; every reader shares the same reference.
 */
package cc.sylerel.framework.updateplugin.inter;

import java.io.File;

public class Constant {
	// 断点续传的临时文件，保存已下载的位置
	public static File TEMP_FILE;
}
