/*
 * Reads and writes plain text on the system clipboard through the legacy
 * android.text.ClipboardManager, using the game activity held by PlatformSanxiang, which must be
 * set before either call; reads run on the caller's thread, while writes are posted to the UI
 * thread.
 */
package com.game.platform;

import android.text.ClipboardManager;

public class AppUtils {
	/**
	 * 获取剪切板上的内容
	 */
	@SuppressWarnings("deprecation")
	public static String getClipText() {
		ClipboardManager cmb = (ClipboardManager) PlatformSanxiang
				.getGameActivity().getSystemService(
						PlatformSanxiang.getGameActivity().CLIPBOARD_SERVICE);
		CharSequence text = cmb.getText();
		// 剪切板为空时返回空字符串
		return text == null ? "" : text.toString();
	}

	/**
	 * 设置剪切板上的内容
	 */
	@SuppressWarnings("deprecation")
	public static void setClipText(final String content) {
		// Off the UI thread the write happens later, so an immediate getClipText may still return
		// the old text.
		PlatformSanxiang.getGameActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					ClipboardManager cmb = (ClipboardManager) PlatformSanxiang
							.getGameActivity().getSystemService(
									PlatformSanxiang.getGameActivity().CLIPBOARD_SERVICE);
					cmb.setText(content);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
