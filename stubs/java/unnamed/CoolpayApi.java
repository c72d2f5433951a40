// Stand-in for the Coolpad (酷派) pay SDK's CoolpayApi: an empty type, as NewCoolPadPlatform only names it for a field.
package unnamed;

public class CoolpayApi {
}
