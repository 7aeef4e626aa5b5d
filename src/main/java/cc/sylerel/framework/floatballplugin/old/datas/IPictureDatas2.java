/*
 * The bytes are the base64 characters themselves, not decoded image bytes.
 */
package cc.sylerel.framework.floatballplugin.old.datas;

/**
 * 悬浮球小红点图片（base64 PNG，占位图）
 */
public interface IPictureDatas2 {
    byte[] tipsData = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGP4z8DwHwAFAAH/iZk9HQAAAABJRU5ErkJggg==".getBytes();
    /**
     * Refers to the same array object as tipsData, so a write through either field shows in both.
     */
    byte[] tipsData2 = tipsData;
}
