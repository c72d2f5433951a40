// Stand-in for the XIANTU SDK's IGPSDKInitObsv, named only as a field type by XIANTUPlatform (whose body the
// first commit lacks): an empty type.
package unnamed;

public interface IGPSDKInitObsv {
}
