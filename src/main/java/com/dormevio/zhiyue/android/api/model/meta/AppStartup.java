package com.dormevio.zhiyue.android.api.model.meta;

/**
 * The server's answer to a startup: result 0 is success, with the app's resources.
 */
public class AppStartup {
	int result;
	String message;
	/**
	 * Read only when result is 0; ZhiyueModel.appStartup skips it when null.
	 */
	AppResourceBvo resource;

	public int getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public AppResourceBvo getResource() {
		return resource;
	}
}
