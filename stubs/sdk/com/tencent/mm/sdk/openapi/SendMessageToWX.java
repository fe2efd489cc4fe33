// Stand-in for the WeChat SDK's SendMessageToWX: shares a message to a chat or to Moments.
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {
	/** The command type of a send-message request and its answer. */
	public static final int TYPE = 2;

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {
		@Override
		public int getType() {
			return TYPE;
		}
	}
}
