package meltavex.utils.sdk.platform.qihoo;

/**
 * 异步http请求监听器
 *
 */
public interface SdkHttpListener {
	
	/**
	 * http响应回调
	 *
	 * @param response
	 *            http响应内容
	 */
    public void onResponse(String response);
    
    /**
     * http 取消回调
     */
    public void onCancelled();
}
