package com.dormevio.zhiyue.android.api.provider;

/**
 * The kinds of the app's log events, sent to the server by ZhiyueModel.
 */
public class LoggerProvider {
	/**
	 * ZhiyueModel.log posts each constant's name as it is, so renaming one changes the value sent.
	 */
	public enum Type {
		app, article
	}

	public enum Action {
		suspend, share
	}

	public enum Target {
		weixin, weixinzone, textmsg, email, qq, androidelse
	}

	public enum Result {
		unkown
	}
}
