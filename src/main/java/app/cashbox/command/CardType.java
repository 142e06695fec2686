/*
 * Maps each card type to a fixed integer code that getCode returns. The codes jump from 8 to 15,
 * so ordinal() equals the code only up to CASHIERCARD.
 */
package app.cashbox.command;

public enum CardType {
	AUTO(0),
	MASTERCARD(1),
	MAESTRO(2),
	VISA(3),
	VISA_ELECTRON(4),
	AMEX(5),
	DINERS_CLUB(6),
	PRO100(7),
	CASHIERCARD(8),
	UNIONPAY(15),
	UNIONPAYDEBIT(16),
	MIR_CREDIT_COBADGE(17),
	MIR_DEBIT(18),
	MIR_CREDIT(19),
	ID(20),
	JCB(21);

	private final int code;

	CardType(int code) {
		this.code = code;
	}

	public final int getCode() {
		return this.code;
	}
}
