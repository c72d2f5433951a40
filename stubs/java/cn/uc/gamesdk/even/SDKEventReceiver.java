// Stand-in for the UC game SDK's SDKEventReceiver: the base of the receivers the game registers with
// UCGameSdk; the SDK calls their methods marked @Subscribe(event = N) for its events.
package cn.uc.gamesdk.even;

public class SDKEventReceiver {
}
