package meltavex.utils.sdk.platform.wechat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.meltavex.by.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import meltavex.utils.sdk.engine.unity3d.UnityHost;
import stubs.StandIn;

/** WeChat (22) through Unity's calls; WeChat answers through the app's wxapi activities. */
@RunWith(RobolectricTestRunner.class)
public class WechatPlatformTest {
	/**
	 * Prefix the host reports for every message sent to Unity.
	 */
	private static final String OUT = "UnitySendMessage SDKCallback OnSDKResult ";
	private UnityHost host;

	@Before
	public void setUp() {
		UnityHost.useStandInServer();
		System.setProperty("stubs.wechat.appSecret", "sec");
		host = UnityHost.start();
		host.run("init k {\"22\":{\"AppId\":\"wxa\",\"AppSecret\":\"sec\",\"PartnerId\":\"p1\",\"PrivateKey\":\"pk\"}}");
	}

	@After
	public void tearDown() {
		StandIn.paid = false;
		System.clearProperty("stubs.account");
		System.clearProperty("stubs.wechat.appSecret");
	}

	@Test
	public void installedFollowsTheWeChatApp() {
		// At first no package named com.tencent.mm is present, so installed answers false.
		assertEquals("=> false", host.run("installed 22"));
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Robolectric's package manager shadow makes the WeChat package appear installed.
		shadowOf(host.activity.getPackageManager()).installPackage(wechat);
		assertEquals("=> true", host.run("installed 22"));
	}

	@Test
	public void authorizeSwapsTheCodeForTheOpenidThenUserInfoFollows() {
		// User info before any sign-in fails with status 2 and this error text.
		assertEquals(OUT + "{\"reqID\":1,\"platform\":22,\"action\":8,\"status\":2,\"error\":\"not yet authorized!!!\"}",
				host.run("userinfo 1 22"));
		// With no account set, the sign-in comes back as status 3.
		assertEquals(OUT + "{\"reqID\":2,\"platform\":22,\"action\":1,\"status\":3}", host.run("authorize 2 22 {}"));
		System.setProperty("stubs.account", "alice");
		// With alice set, the code is swapped for the openid and the answer carries alice as
		// accountId.
		assertEquals(OUT + "{\"reqID\":3,\"platform\":22,\"action\":1,\"status\":1,\"res\":{\"accountId\":\"alice\"}}",
				host.run("authorize 3 22 {}"));
		// User info now follows the signed-in account. The two picture URLs differ only in their
		// size suffix.
		assertEquals(OUT + "{\"reqID\":4,\"platform\":22,\"action\":8,\"status\":1,\"res\":{\"gender\":\"1\",\"city\":\"Shenzhen\","
				+ "\"nickname\":\"alice\",\"figureurl_2\":\"http://wx.qlogo.example/mmopen/YWxpY2U/96\","
				+ "\"figureurl_1\":\"http://wx.qlogo.example/mmopen/YWxpY2U/46\"}}",
				host.run("userinfo 4 22"));
	}

	@Test
	public void authorizeFailsOnARefusedCodeOrAForeignState() {
		System.setProperty("stubs.account", "alice");
		// A secret that does not match leaves the code exchange without an access_token, and the
		// JSON error text is passed on as the error.
		System.setProperty("stubs.wechat.appSecret", "other");
		assertEquals(OUT + "{\"reqID\":1,\"platform\":22,\"action\":1,\"status\":2,\"error\":\"No value for access_token\"}",
				host.run("authorize 1 22 {}"));
		// an answer that does not carry this request's state arrives while the request waits
		host.bridge.authorize(2, 22, "{}");
		// Builds a successful auth answer whose state is not the one pending request 2 sent, and
		// packs it into intent extras.
		SendAuth.Resp foreign = new SendAuth.Resp();
		foreign.errCode = BaseResp.ErrCode.ERR_OK;
		foreign.state = "elsewhere";
		Bundle extras = new Bundle();
		foreign.toBundle(extras);
		// Counts messages first so the assertion reads only the one this launch sends.
		int before = UnityPlayer.messages.size();
		// Launching WXEntryActivity with the answer is how WeChat delivers it to the app.
		Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)).setup();
		// The mismatched state fails request 2, and the message quotes the foreign state.
		assertEquals(OUT + "{\"reqID\":2,\"platform\":22,\"action\":1,\"status\":2,\"error\":\"SendAuth.Resp's state is not"
				+ " the same: SDKUtilAction - (from wx) elsewhere\"}", UnityPlayer.messages.get(before));
	}

	@Test
	public void purchaseAnswersThroughWXPayEntryActivity() {
		String order = "{\"prepayId\":\"wx1\",\"nonceStr\":\"n1\",\"timeStamp\":\"1700000000\"}";
		// Every purchase answer here carries reqID 0, not the request's id. Unpaid, it is status
		// 3.
		assertEquals(OUT + "{\"reqID\":0,\"platform\":22,\"action\":10,\"status\":3}", host.run("purchase 1 22 " + order));
		StandIn.paid = true;
		assertEquals(OUT + "{\"reqID\":0,\"platform\":22,\"action\":10,\"status\":1,\"res\":{}}", host.run("purchase 2 22 " + order));
		// An empty prepayId fails at once with this error text.
		assertEquals(OUT + "{\"reqID\":0,\"platform\":22,\"action\":10,\"status\":2,\"error\":\"Wechat purchase ----- error :"
				+ " some params ara empty!\"}", host.run("purchase 3 22 {\"prepayId\":\"\",\"nonceStr\":\"n1\",\"timeStamp\":\"1\"}"));
		// Init again without PartnerId, so the next purchase of the same order gets error code -1.
		host.run("init k {\"22\":{\"AppId\":\"wxa\",\"AppSecret\":\"sec\",\"PrivateKey\":\"pk\"}}");
		assertEquals(OUT + "{\"reqID\":0,\"platform\":22,\"action\":10,\"status\":2,\"error\":\"BaseResp.errorCode = -1\"}",
				host.run("purchase 4 22 " + order));
	}

	@Test
	public void shareSendsAWebPageOrAnImage() throws Exception {
		// Writes a real 200 by 200 PNG into the cache directory so the share has an image file to
		// read.
		File image = new File(host.activity.getCacheDir(), "share.png");
		FileOutputStream out = new FileOutputStream(image);
		Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		String page = "{\"title\":\"t\",\"summary\":\"s\",\"targetUrl\":\"http://game.example/\",\"imagePath\":\"" + image + "\"}";
		// With no account set, the share comes back as status 3.
		assertEquals(OUT + "{\"reqID\":1,\"platform\":22,\"action\":9,\"status\":3}", host.run("share 1 22 " + page + " 257"));
		System.setProperty("stubs.account", "alice");
		assertEquals(OUT + "{\"reqID\":2,\"platform\":22,\"action\":9,\"status\":1,\"res\":{}}", host.run("share 2 22 " + page + " 257"));
		// The same page with the other trailing value also succeeds.
		assertEquals(OUT + "{\"reqID\":3,\"platform\":22,\"action\":9,\"status\":1,\"res\":{}}", host.run("share 3 22 " + page + " 512"));
		// Points imagePath at a file that was never written, so the share fails with error code
		// -1.
		String missing = page.replace("share.png", "none.png");
		assertEquals(OUT + "{\"reqID\":4,\"platform\":22,\"action\":9,\"status\":2,\"error\":\"BaseResp.errorCode = -1\"}",
				host.run("share 4 22 " + missing + " 512"));
	}
}
