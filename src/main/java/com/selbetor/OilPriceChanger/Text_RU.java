/*
 * Holds Russian user-facing strings as static fields: the input-error message, the command-line
 * usage text and a tax-number label.
 */
package com.selbetor.OilPriceChanger;

public class Text_RU {
	public static String input_error_msg="Ошибка входных параметров.";
	public static String input_error_msg2="oilprice -l \"Путь к папке log\" -c \"Путь к файлу конфигураций\" [-t \"Путь к временной директории\"] [-o(запуск только одной  копии приложения)] [-a (номер автоматической накладной)]";
	public static String text_tin="ИНН/КПП";
}
