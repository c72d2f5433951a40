// Stand-in for the XIANTU SDK's IGPUserObsv, named only as a field type by XIANTUPlatform (whose body the
// first commit lacks): an empty type.
package unnamed;

public interface IGPUserObsv {
}
