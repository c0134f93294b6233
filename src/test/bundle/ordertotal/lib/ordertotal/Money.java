package ordertotal;

import java.math.BigDecimal;

/**
 * Amounts of the order total bundle, packed in the bundle's lib/ jar.
 */
public class Money
{
	/** quantity times price */
	public static BigDecimal line(String quantity, String price)
	{
		return new BigDecimal(quantity).multiply(new BigDecimal(price));
	}

	/** two decimal places, rounded half up */
	public static String format(BigDecimal amount)
	{
		return amount.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	}
}
