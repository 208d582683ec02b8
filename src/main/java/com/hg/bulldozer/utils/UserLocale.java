/*
 * Creates the Russian, Portuguese and Spanish Locale objects and stores them in Configuration.
 */
package com.hg.bulldozer.utils;

import java.util.Locale;

public class UserLocale {
	
	public static void initLocales() {
		Configuration.l_russia = new Locale("ru");
		Configuration.l_portugese = new Locale("pt");
		Configuration.l_spanish = new Locale("es");
	}
	
}
