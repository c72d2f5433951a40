// Stand-in for the Coolpad (酷派) pay SDK's IPayResult: an empty type, as NewCoolPadPlatform only names it for a field.
package unnamed;

public interface IPayResult {
}
