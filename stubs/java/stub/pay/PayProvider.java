// Stand-in for the payment provider (a billing service, not rebuilt): every payment ends unpaid.
package stub.pay;

public final class PayProvider {

	private PayProvider() {
	}

	/** No payment can be made here: always unpaid. */
	public static boolean pay(String title, int price, String way) {
		return false;
	}
}
