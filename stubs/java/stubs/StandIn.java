// Shared settings of the vendor SDK stand-ins in stubs/: who signs in, and whether billing pays.
package stubs;

public final class StandIn {
	/** Billing stand-ins answer unpaid unless a test's own call sets this. */
	public static boolean paid = false;

	/** The account sign-in stand-ins sign in (JVM property stubs.account); null: nobody signs in. */
	public static String account() {
		String account = System.getProperty("stubs.account");
		return account == null || account.isEmpty() ? null : account;
	}
}
