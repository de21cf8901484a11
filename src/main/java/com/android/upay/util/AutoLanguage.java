/*
 * Maps device-locale country codes to short language tags such as "zh_t", kept in one lazily
 * created shared instance that getLanguage reads.
 */
package com.android.upay.util;

import java.util.HashMap;
import java.util.Locale;

public class AutoLanguage {

    public HashMap<String,String> languageMap;
    public static AutoLanguage country = null;
    /**
     * Builds the instance on first call, then returns that same one.
     */
    public static AutoLanguage getInstance(){
        if(country==null){
            country = new AutoLanguage();
        }
        return country;
    }

    public AutoLanguage(){
        init();
    }
    public void init(){
        languageMap = new HashMap<>();
        // Keys are country codes, so CHINA yields "CN" and TAIWAN "TW".
        languageMap.put(Locale.CHINA.getCountry(), "zh");
        languageMap.put("TH", "th");
        languageMap.put("VN", "vi");
        languageMap.put(Locale.KOREA.getCountry(), "ko");
        languageMap.put(Locale.TAIWAN.getCountry(), "zh_t");
        languageMap.put("RU", "ru");
    }

    //查询结果未被使用，固定返回韩语
    public String getLanguage(){
        String local = Locale.getDefault().getCountry();
        String language = languageMap.get(local);
        return "ko";
    }
}
