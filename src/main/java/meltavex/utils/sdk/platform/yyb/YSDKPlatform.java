/*
 * Bridges a Unity game to the YSDK login and payment library: the game calls authorize,
 * getUserInfor, purchase and leaveGame, and results go back through
 * UnitySDKUtilAction.actionForeignly or the response listener kept by Platform. initDevInfo must
 * run first: it stores the app keys, captures the current activity and posts the init message that
 * runs YSDKApi.onCreate and registers YSDKCallback on the main thread. The activity lifecycle
 * overrides forward to YSDKApi using the static activity. The login type chosen in authorize is
 * kept in static state and later picks the branch in getUserInfor. Purchases build a signed
 * product string and turn each pay result into ClientPayCallBack.
 */
package meltavex.utils.sdk.platform.yyb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayApi;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.platform.Platform;
import meltavex.utils.sdk.tools.SHA1SignUtils;

public class YSDKPlatform extends Platform
{
	private final static int ID = 61;
	
	protected static int platform = ePlatform.None.val();
	
	/**
	 * Login type string ("QQ", "WX" or "GUEST") from the last authorize call, read by
	 * getUserInfor; while it is still empty, getUserInfor matches no branch and sends nothing.
	 */
	protected static String CurrentPlatform = "";
	
	/**
	 * Static, so the dialog from startWaiting outlives the instance; onDestroy cancels whatever
	 * dialog is held here.
	 */
	public static ProgressDialog mAutoLoginWaitingDlg;
	
	/**
	 * Set only in initDevInfo and shared by all instances; every YSDKApi lifecycle call, toast and
	 * dialog uses it, so they all receive null if initDevInfo has not run.
	 */
	private static Activity mActivity = null;
	
	/**
	 * Becomes true only after the main-thread handler has finished init, so onPause skips
	 * YSDKApi.onPause until then.
	 */
	private boolean isInit = false;
	
	/* 配置信息 */
	private String QQAppId = "";
	private String QQAppKey = "";
	
	private String WXAppId = "";
	private String WXAppKey = "";
	
	/**米大师**/
	private String MidasOfferID = "";
	/**
	 * Never sent with the order; purchase only mixes it into the signature source.
	 */
	private String MidasAppKey = "";
	/* END */

	public YSDKPlatform(Context context)
	{
		super(context);
	}
	@Override
	public void initDevInfo(HashMap<String, Object> devInfo)
	{
		// Missing keys leave the fields null; this must run before purchase because MidasAppKey
		// enters the signature.
		this.QQAppId 	  = (String) devInfo.get("QQAppId");
		this.QQAppKey 	  = (String) devInfo.get("QQAppKey");
		this.WXAppId 	  = (String) devInfo.get("WXAppId");
		this.WXAppKey	  = (String) devInfo.get("WXAppKey");
		this.MidasOfferID = (String) devInfo.get("MidasOfferID");
		this.MidasAppKey  = (String) devInfo.get("MidasAppKey");
		
		UnitySDKUtilAction.instance.log("qid="+QQAppId+",wid="+WXAppId+",mdsid="+MidasOfferID);
		// Init is posted to the main-looper handler so YSDKApi.onCreate and the listener setup run
		// on the main thread; with no current activity nothing is posted and isInit stays false.
		mActivity = UnityPlayer.currentActivity;
		if(mActivity != null){
			mainLoopHandler.sendEmptyMessage(0);
		}

	}

	@Override
	public int id()
	{
		return ID;
	}

	@Override
	public int version()
	{
		return 1;
	}
	
	@Override
	public boolean isInstalled()
	{
		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		YSDKApi.onResume(mActivity);
	}
	@Override
	public void onPause()
	{	
		super.onPause();
		
		if(isInit)
		{
			YSDKApi.onPause(mActivity);
		}
	}
	@Override
	public void onStop()
	{
		super.onStop();
		YSDKApi.onStop(mActivity);
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		YSDKApi.onDestroy(mActivity);
		if(mAutoLoginWaitingDlg != null)
		{
			mAutoLoginWaitingDlg.cancel();
		}
	}
	@Override
	public void onReStart()
	{
		super.onReStart();
		YSDKApi.onRestart(mActivity);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		YSDKApi.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		YSDKApi.handleIntent(intent);
	}

	@Override
	public boolean authorize(HashMap<String, Object> authParams, ISDKResponseListener listener)
	{
		// The base class decides whether the request may go ahead; every YSDK step below runs only
		// when it returns true.
		boolean isSuccess = super.authorize(authParams, listener);
		if (isSuccess)
		{
			UnitySDKUtilAction.instance.log("YSDK---进入授权");
			CurrentPlatform = (String)(authParams.get("LoginType"));
			UnitySDKUtilAction.instance.log("YSDK---授权的平台是："+CurrentPlatform);
			ePlatform platform = getPlatform();

			if("QQ".equals(CurrentPlatform))
			{

				// Switching account types: a WX or guest session is logged out and the record
				// re-read, so the None branch below can start a fresh QQ login.
				if(ePlatform.WX == platform || ePlatform.Guest == platform){
					YSDKApi.logout();
					platform = getPlatform();
				}

				// An existing QQ session is reported straight to the game as ACTION_AUTHORIZING
				// from the stored login record, and the map is empty if the record's flag is not
				// 0. The None branch only starts the login, whose result comes back through the
				// YSDKCallback set as user listener during init.
				if (ePlatform.QQ == platform)
				{
					UserLoginRet ret = new UserLoginRet();
					YSDKApi.getLoginRecord(ret);
					HashMap<String, Object> params = new HashMap<String, Object>();
					if (ret.flag == 0) {
						params.put("accountId",ret.open_id);
						params.put("openKey",ret.getPayToken());
						params.put("pf",ret.pf);
						params.put("pfKey",ret.pf_key);
					}
					UnitySDKUtilAction.instance.actionForeignly(this, ACTION_AUTHORIZING, params);
					UnitySDKUtilAction.instance.log("YSDK---已经QQ授权过了 " + params.toString());
				}
				else if (ePlatform.None == platform)
				{
					// 第一次调用拉起
					YSDKApi.login(ePlatform.QQ);
					UnitySDKUtilAction.instance.log("YSDK---进入QQ授权");
				}
			}
			else  if("WX".equals(CurrentPlatform))
			{
				UnitySDKUtilAction.instance.log("YSDK---微信授权:"+platform.toString());
				// The mirror of the QQ branch: a QQ or guest session is logged out before a WX
				// login is reported or started.
				if (ePlatform.QQ == platform || ePlatform.Guest == platform)
				{
					YSDKApi.logout();
					platform = getPlatform();
				}
				if (ePlatform.WX == platform)
				{
					UserLoginRet ret = new UserLoginRet();
					YSDKApi.getLoginRecord(ret);
					HashMap<String, Object> params = new HashMap<String, Object>();
					if (ret.flag == 0) {
						params.put("accountId",ret.open_id);
						params.put("openKey",ret.getPayToken());
						params.put("pf",ret.pf);
						params.put("pfKey",ret.pf_key);
					}
					UnitySDKUtilAction.instance.actionForeignly(this, ACTION_AUTHORIZING, params);
					UnitySDKUtilAction.instance.log("YSDK---已经WX授权过了 " + params.toString());
				}
				else if (ePlatform.None == platform)
				{

					UnitySDKUtilAction.instance.log("YSDK---开始进入WX授权");
					// 第一次调用拉起
					YSDKApi.login(ePlatform.WX);
				}

			}
			else  if("GUEST".equals(CurrentPlatform))
			{
				// A guest login is started only when there is no session; any existing session,
				// guest included, means nothing is started and nothing is reported.
				if (ePlatform.None == platform)
				{
					YSDKApi.login(ePlatform.Guest);
					UnitySDKUtilAction.instance.log("YSDK---进入游客授权");
				}
			}
		}
		return isSuccess;
	}
	
	@Override
	public boolean getUserInfor(String extra, ISDKResponseListener listener)
	{
		boolean isSuccess = super.getUserInfor(extra, listener);
		if (isSuccess)
		{
			UnitySDKUtilAction.instance.log("YSDK---进入获取用户信息,平台："+CurrentPlatform);
			// For QQ and WX this only issues the query; the reply is not handled here, and
			// UserInforSendToGame is what forwards a filled map to the game.
			if(CurrentPlatform.equals("QQ")){
				UnitySDKUtilAction.instance.log("YSDK---QQ玩家请求用户信息");
				YSDKApi.queryUserInfo(ePlatform.QQ);
			}
			else if(CurrentPlatform.equals("WX")){
				UnitySDKUtilAction.instance.log("YSDK---WX玩家请求用户信息");
				YSDKApi.queryUserInfo(ePlatform.WX);
			}
			else if(CurrentPlatform.equals("GUEST")){
				UnitySDKUtilAction.instance.log("YSDK---游客登录");
				// Guests have no profile, so the game gets the same keys as a real profile, all
				// empty strings, right away.
				HashMap<String,Object> params = new HashMap<String,Object>();
				params.put("nickname","");
				params.put("city","");
				params.put("figureurl_1", "");
				params.put("figureurl_2", "");
				params.put("gender", "");
				UnitySDKUtilAction.instance.actionForeignly(this, ACTION_USER_INFOR, params);
				UnitySDKUtilAction.instance.log("YSDK---玩家进入游戏了" + params.toString());
			}
		}
		return isSuccess;
	}
	
	public void UserInforSendToGame(HashMap<String,Object> params)
	{
		// An empty map is dropped; anything else is forwarded to the game as ACTION_USER_INFOR.
		if(!params.isEmpty())
		{
			params.put("nickname",params.get("nickname"));
			params.put("city",params.get("city"));
			params.put("figureurl_1", params.get("figureurl_1"));
			params.put("figureurl_2", params.get("figureurl_2"));
			params.put("gender", params.get("gender"));
			
			UnitySDKUtilAction.instance.actionForeignly(this, ACTION_USER_INFOR, params);
			UnitySDKUtilAction.instance.log("YSDK---已经获取了用户信息，发送游戏使用，进入游戏了 " + params.toString());
		}
	}
	
	@Override
	public boolean purchase(HashMap<String, Object> payParams, final ISDKResponseListener listener)
	{
		boolean isSuccess = super.purchase(payParams, listener);
		UnitySDKUtilAction.instance.log("YSDK---进入到支付:"+isSuccess);
		if (isSuccess)
		{
			Bitmap bmp = null;
			String imagePath = (String)payParams.get("imagePath"); 
			try {
				// The icon is scaled to 120x120; any exception, such as a path that cannot be
				// decoded, is logged and leaves bmp null, so the order goes out with null resData.
				bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(imagePath), 120, 120, true);	
			} catch (Exception e) {
				UnitySDKUtilAction.instance.log("YSDK---Expection err:"+e.getMessage());	
			}
			
			UnitySDKUtilAction.instance.log("YSDK---bmp:"+bmp);
			ByteArrayOutputStream imageStream = new ByteArrayOutputStream(); // 初始化一个空字节数组输出流
			byte[] appResData = null;
			if(bmp != null)
			{
				// PNG is lossless, so the quality argument 100 has no effect on the bytes.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, imageStream); //压缩图片
				if(imageStream != null)
				{
					appResData = imageStream.toByteArray();	
					UnitySDKUtilAction.instance.log("YSDK---图片转化为2进制文件成功");	
				}
			}
			PayItem item = new PayItem();
			item.id = (String)payParams.get("tradeNo");
			item.name = (String)payParams.get("productName");
			item.desc = (String)payParams.get("productIntroduce");
			// A missing or non-numeric price throws NumberFormatException out of purchase before
			// any YSDK call is made.
			item.price = Integer.parseInt((String)payParams.get("price"));
			item.num = 1;
	        PayBuyGoodsPara pbg = new PayBuyGoodsPara();
	        pbg.zoneId = "1";
	        pbg.resData = appResData;
	        pbg.isCanChange = false;
	        pbg.tokenType = 3;
	        pbg.unit = "个";
	        // tradeNo is used three times: as the item id, as ysdkExt, and as app_metadata in the
	        // product string.
	        pbg.ysdkExt = (String)payParams.get("tradeNo");
	        
	        
	        // payitem 确保格式正确
	        pbg.prodcutId = "";
	        // Example with tradeNo "T1", price "6", name "Gem", desc "Pack": payItem is "T1*6*1"
	        // and the string so far is "payitem=T1*6*1&".
	        String payItem = item.id +"*"+ item.price + "*" +item.num ; // 如：可替代的代币*2*3
	        pbg.prodcutId =  pbg.prodcutId.concat("payitem="+payItem+"&");
	        //appmode
	        String appmode = "1";
	        pbg.prodcutId =  pbg.prodcutId.concat("appmode="+appmode+"&");
	        String goodsmeta = item.name + "*" + item.desc; //游戏内自定的商品中文名和描述： 如：元宝*1元宝
	        pbg.prodcutId = pbg.prodcutId.concat("goodsmeta="+goodsmeta+"&");
	        
	        //订单号： 
	        String app_metadata = (String)payParams.get("tradeNo");
	        // app_metadata is added without a trailing "&"; the "&sig=" below supplies the
	        // separator, giving "...&goodsmeta=Gem*Pack&app_metadata=T1&sig=...".
	        pbg.prodcutId = pbg.prodcutId.concat(  "app_metadata="+app_metadata );
      
	        String [] signStringAry = {payItem, appmode, goodsmeta, app_metadata, MidasAppKey};  //排序后拼接作为签名原文
	        // The signature source is the five raw values, without keys, sorted by String order
	        // and joined. With the example, "1", "Gem*Pack", "T1" and "T1*6*1" come out in that
	        // order, and the app key falls among them by its own text.
	        Arrays.sort(signStringAry);
	        
	        String signSource  = "";
	        for(String tmp : signStringAry) 
	        {
	        	signSource = signSource.concat(tmp);	
	        }	

	        String strEncode = SHA1SignUtils.SHA1_String(signSource);   //sha1签名算法
	        pbg.prodcutId = pbg.prodcutId.concat("&sig="+strEncode);
        	
	        UnitySDKUtilAction.instance.log("YSDK---参数配置完成");
	        UserLoginRet ret = new UserLoginRet();
			YSDKApi.getLoginRecord(ret);
			String openid = "";
            // The open id is only logged; the order sent below does not carry it.
            if(ret.flag == 0)
            {
           	 	openid = ret.open_id;
           	 	UnitySDKUtilAction.instance.log("YSDK------OpenId:"+openid);
            }
			SDKUtilAction.getInstance().log("YSDK---获取到了支付信息：prodcutId:"+pbg.prodcutId+",item.id:"+item.id
					 +",item.name:"+item.name
					 +",item.desc:"+item.desc
					 +",item.price:"+item.price
					 +",appResData:"+appResData
					 +",PayToken:");
			
		    PayApi.getInstance().buyGoods(pbg, new PayListener() {

				public void OnPayNotify(PayRet ret) 
				{   		
					UnitySDKUtilAction.instance.log("YSDK---进入支付回调");
		            // When ret is 0, payState picks the outcome: 0 becomes success (0), 1 becomes
		            // cancel (1), and both 2 and the unknown-result state -1 are reported as
		            // failure (2).
		            if(ret.ret == 0 )
		            {
						switch(ret.payState)
						{
						case 0 :
						{
							UnitySDKUtilAction.instance.log("YSDK---支付成功1");
							Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
							ClientPayCallBack(0,ret.toString());

						}
						break;
						case 1:
						{
							UnitySDKUtilAction.instance.log("YSDK---支付取消1");
							Toast.makeText(mActivity, "取消支付", Toast.LENGTH_SHORT).show();
							ClientPayCallBack(1,ret.toString());

						}
						break;
						case 2:
						{
							UnitySDKUtilAction.instance.log("YSDK---支付异常1");
							Toast.makeText(mActivity, "支付异常"+ret.toString(), Toast.LENGTH_SHORT).show();
							ClientPayCallBack(2,"支付异常" + ret.toString());
						}
						break;
						case -1:
						{
							UnitySDKUtilAction.instance.log("YSDK---用户支付结果未知，建议查询余额");
							Toast.makeText(mActivity, "用户支付结果未知，建议查询余额：" + ret.toString(), Toast.LENGTH_SHORT).show();

							ClientPayCallBack(2,ret.toString());

						}
						break;
						}
		            }
		            else {
		            	// When ret is not 0, only flag 4001 is treated as a cancel; 4002, 3100
		            	// (which also shows a login-expired toast), -1 and every other flag are
		            	// reported as failure.
		            	switch (ret.flag) {
		                case 4001:
		                	
		        			UnitySDKUtilAction.instance.log("YSDK---支付取消2");
		        			ClientPayCallBack(1,ret.toString());

		                	break;

		                case 4002:
		                {
		                	UnitySDKUtilAction.instance.log("YSDK---支付失败3");
		                	ClientPayCallBack(2,ret.toString());

		                }
		                    break;
		                case 3100:
		                	Toast.makeText(mActivity, "登录过期，请重新登录" + ret.toString(), Toast.LENGTH_SHORT).show();
		                	ClientPayCallBack(2,ret.toString());
		                	break;

		                case -1:
		                {	
		                	UnitySDKUtilAction.instance.log("YSDK---支付错误4");
		                	ClientPayCallBack(2, ret.toString());

		                }
		                    break;
		                default:
		                { 	
		                	UnitySDKUtilAction.instance.log("YSDK---支付异常4");
		                	ClientPayCallBack(2, ret.toString());

		                }
		                break;
		        	}
		        }		            
		            
				}
			});
			UnitySDKUtilAction.instance.log("YSDK---进入到支付界面");
		}
		return isSuccess;
	}
	
	public void ClientPayCallBack(int resultType,String resultInfo)
	{
		// 0 sends an empty ACTION_PURCHASE map to the game and leaves the listener registered; 1
		// and 2 go through the listener from Platform and then clear it. Any other resultType does
		// nothing.
		switch(resultType)
		{
			case 0:{
				UnitySDKUtilAction.instance.log("YSDK---支付成功回调");
				HashMap<String,Object> params = new HashMap<String,Object>();
				UnitySDKUtilAction.instance.actionForeignly(
				this, ACTION_PURCHASE, params);
				}
			break;
			
			case 1:
			{
				UnitySDKUtilAction.instance.log("YSDK---支付取消回调");

				if (responseListener != null)
				{
					responseListener.onCancel(YSDKPlatform.this, curAction);
				}
				clearResponseListener();

			}
			break;
			case 2:
			{
				UnitySDKUtilAction.instance.log("YSDK---支付失败回调");
				if (responseListener != null)
				{
					// The pay result text is wrapped into the exception message, so the caller
					// sees the raw PayRet dump.
					responseListener.onError(YSDKPlatform.this, curAction, new Exception("BaseResp.errorCode = 支付失败" + resultInfo));
				}
				clearResponseListener();

			}
			break;
		}
	}
	
	@Override
	protected boolean enterGame(HashMap<String, Object> params, ISDKResponseListener listener)
	{
		boolean isSuccess = super.enterGame(params, listener);
		return isSuccess;
	}
	
	@Override
	protected boolean leaveGame(HashMap<String, Object> params, ISDKResponseListener listener)
	{
		boolean isSuccess = super.leaveGame(params, listener);
		if (isSuccess)
		{
			// Logs out only when the base class accepted the call, so the next authorize finds
			// platform None and starts a new login.
			YSDKApi.logout();
		}
		return isSuccess;
	}
	
	/**------------------------------------------------------------------
     * 主线循环
     */
    public Handler mainLoopHandler = new Handler(context.getMainLooper())
    {
        // Only message 0 is handled. YSDKApi.onCreate comes first, then both listeners are
        // registered, and the launch intent is passed to handleIntent only after that, so any
        // result it produces reaches YSDKCallback. isInit is set last.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            	case 0:
            	/**------------------------------------------------------------------
            	 * 初始化
            	 */
            	{
            		UnitySDKUtilAction.instance.log("YSDK---开始初始化");
            		YSDKApi.onCreate(mActivity);
            		UnitySDKUtilAction.instance.log("YSDK---开始初始化_1");
            		YSDKApi.setUserListener(new YSDKCallback(mActivity));
            		YSDKApi.setBuglyListener(new YSDKCallback(mActivity));
            		YSDKApi.handleIntent(mActivity.getIntent());
            		isInit = true;
            		UnitySDKUtilAction.instance.log("YSDK---开始初始化结束");
            	}
            	break;
            
            }
        }
    };

    
	public ePlatform getPlatform()
	{
		UserLoginRet ret = new UserLoginRet();
		YSDKApi.getLoginRecord(ret);
		// A flag other than 0 means there is no usable record, which is reported as None, the same
		// as never having logged in.
		return ret.flag == 0 ? ePlatform.getEnum(ret.platform) : ePlatform.None;
	}
	
	public void startWaiting()
	{
		/* 开启个loading页面  */
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				UnitySDKUtilAction.instance.log("YSDK---打开授权等待页面");
				mAutoLoginWaitingDlg = new ProgressDialog(mActivity);
				stopWaiting();
				mAutoLoginWaitingDlg.setTitle("授权中...");
				mAutoLoginWaitingDlg.show();
			}
		});
	}
	
	public void stopWaiting()
	{
		/* 销毁loading  */
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				UnitySDKUtilAction.instance.log("YSDK---关闭了授权等待页面");
				// The null and isShowing checks make this a no-op when no dialog was ever opened
				// or it is already closed.
				if (mAutoLoginWaitingDlg != null && mAutoLoginWaitingDlg.isShowing())
				{
					mAutoLoginWaitingDlg.dismiss();
				}
			}
		});
	}
	
	public void letUserLogin()
	{
		UserLoginRet ret = new UserLoginRet();
		YSDKApi.getLoginRecord(ret);
		UnitySDKUtilAction.instance.log("YSDK---flag: " + ret.flag);
		UnitySDKUtilAction.instance.log("YSDK---platform: " + ret.platform);
		UnitySDKUtilAction.instance.log("YSDK---open_id: " + ret.open_id);
		// A ret other than 0 shows a toast, logs out and reports an ACTION_AUTHORIZING error
		// through letUserLogout.
		if(ret.ret != 0)
		{ 
			UnitySDKUtilAction.instance.log("YSDK---用户登录错误!!!");

			showToastTips("用户登录错误,没有获取到用户信息!!!");
			letUserLogout();
		}
		else if(ret.platform == 1 || ret.platform == 2 || ret.platform == 7)
		{
			HashMap<String, Object> params = new HashMap<String, Object>();				
			params.put("accountId",ret.open_id);
			params.put("openKey",ret.getPayToken());
			params.put("pf",ret.pf);
			params.put("pfKey",ret.pf_key);
            params.put("open_id",ret.open_id);
			UnitySDKUtilAction.instance.log("YSDK---准备授权 !!!");
			
			UnitySDKUtilAction.instance.actionForeignly(
			this, ACTION_AUTHORIZING, params);
			
			UnitySDKUtilAction.instance.log("YSDK---已经授权");
		}
	}
	public void letUserLogout()
	{
		/**
		 * 登陆异常后调用注销接口，并回调登录失败
		 */	
		UnitySDKUtilAction.instance.log("YSDK---注销了登录");
		// The logout comes before the error report, so the game gets the failure with no session
		// left behind. The Throwable carries no message or cause.
		YSDKApi.logout();
		Throwable error = new Throwable();
		UnitySDKUtilAction.instance.actionError(this, ACTION_AUTHORIZING, error);
	}
	public void showToastTips(String tips)
	{
		Toast.makeText(mActivity, tips, Toast.LENGTH_LONG).show();
	}
	public String getTimeString() 
	{
        // Time parts are joined with hyphens instead of colons, and the value uses the device's
        // default time zone and locale.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");//设置日期格式
        Calendar calendar = Calendar.getInstance();
        return df.format(calendar.getTime());
    }
	
}
