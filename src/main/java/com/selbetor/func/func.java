package com.selbetor.func;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Преобразования текста из полей ввода.
 */
public class func {

	/**
	 * Целое из текста; 0, если текст не целое число.
	 */
	public static int StrToInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Сумма, округленная до digits знаков после точки: moneyCon("48.1", 2) дает "48.10". Текст, не
	 * являющийся числом, возвращается как есть, и база его не примет.
	 */
	public static String moneyCon(String s, int digits) {
		try {
			return new BigDecimal(s.trim()).setScale(digits, RoundingMode.HALF_UP).toPlainString();
		} catch (Exception e) {
			return s;
		}
	}
}
