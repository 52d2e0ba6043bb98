package com.nordelix.soyaosong.view.callback;

/**
 * MyDialog的结果回调
 */
public interface DialogCallBack {
	/**
	 * @param successful 是否成功
	 * @param type MyDialog中的类型（NAME、SEX等），其余为0
	 * @param result 提交的值、"OK"或错误信息
	 */
	void onResultCallBack(boolean successful, int type, String result);
}
