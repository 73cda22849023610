/*
 * Rounds an amount half-up to two decimals, logs it and returns it as text: 2.345 becomes "2.35"
 * and 1.5 becomes "1.50".
 */
package com.dranevia.bd.util;

import java.math.BigDecimal;

public class MoneyFormat {
	public static String formatMoney(double money){
		// valueOf starts from the double's shortest decimal string, so 2.345 is rounded as exactly
		// 2.345 rather than as its binary approximation.
		BigDecimal bd=BigDecimal.valueOf(money);
		bd= bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		String finalMoney=bd.toPlainString();
		if((finalMoney.length() - finalMoney.indexOf('.')) ==2){
			finalMoney+="0";
		}
		LogUtil.logError("BizTools", "after format money is： " + finalMoney);
		return finalMoney;
	}
}
