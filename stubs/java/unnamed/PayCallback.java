// Stand-in for the XIANTU SDK's PayCallback, named only as a field type by XIANTUPlatform (whose body the
// first commit lacks): an empty type.
package unnamed;

public interface PayCallback {
}
