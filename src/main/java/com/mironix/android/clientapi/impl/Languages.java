/*
 * Holds fixed install-prompt texts in English and German in a static map from language code to a
 * key-to-text map, filled once when the class loads.
 */
package com.mironix.android.clientapi.impl;

import java.util.HashMap;

public class Languages
{
	/**
	 * The keys are "en" and "de", and each inner map has the keys installMessage and ok.
	 */
	private static HashMap translations = new HashMap();

	static {
        HashMap en_translations = new HashMap();
        en_translations.put("installMessage", "Welcome to the mironix payment service, \n" +
                "In order to use mironix, our payment application will be installed on your phone.\n" +
                " Please click on CONTINUE to start your mironix experience...");
        en_translations.put("ok","Continue");

        translations.put("en", en_translations);
        
		HashMap de_translations = new HashMap();
		de_translations.put("installMessage","Herzlich willkommen beim mironix Bezahlservice. \n" +
                "Um mironix nutzen zu k\u00c3\u00b6nnen, wird unsere Bezahl-App auf Ihrem Ger\u00c3\u20act installiert. \n" +
                "Klicken Sie auf WEITER um k\u00c3\u0152nftig einfach und sicher mit mironix zu bezahlen...");
       de_translations.put("ok","Weiter");

        translations.put("de", de_translations);
    }

    /**
     * Same as getText(key, "en").
     */
    public static String getEnglishText(String key)
    {
        String s = "";
        try
        {
            HashMap enText = (HashMap)translations.get("en");
            s = (String)enText.get(key);
        } catch(Exception e)
        {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * An unknown language makes the lookup throw, which is caught, so the result is the empty
     * string. An unknown key in a known language returns null.
     */
    public static String getText(String key, String lang)
    {
        String s = "";
        try
        {
            HashMap hashMap = (HashMap)translations.get(lang);
            s = (String)hashMap.get(key);
        } catch(Exception e)
        {
            e.printStackTrace();
        }
        return s;
    }
}
