/*
 * The bytes are the characters of the base64 text itself, so they must be base64-decoded before
 * being used as image data.
 */
package cc.sylerel.framework.floatballplugin.newcenter.datas;

/**
 * 悬浮球红点图片（base64 的 PNG，1x1 红点）
 */
public interface IPictureDatas2 {
    byte[] tipsData = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGP4z8DwHwAFAAH/iZk9HQAAAABJRU5ErkJggg==".getBytes();
}
