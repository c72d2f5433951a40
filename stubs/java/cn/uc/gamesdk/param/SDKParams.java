// Stand-in for the UC game SDK's SDKParams: the named values passed to the SDK calls.
package cn.uc.gamesdk.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
