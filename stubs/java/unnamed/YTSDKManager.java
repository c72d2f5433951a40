// Stand-in for the XunYo SDK's YTSDKManager: an empty type, as ChengDuXunYo only names it for a field.
package unnamed;

public class YTSDKManager {
}
