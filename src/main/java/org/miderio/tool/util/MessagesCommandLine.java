/*
 * Reads command-line message texts from one resource bundle that is loaded when the class
 * initialises. getString catches only MissingResourceException, so a null key still throws.
 */
package org.miderio.tool.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * コマンドライン用メッセージリソースの取得
 */
public class MessagesCommandLine
{
    /** メッセージリソースファイル */
    protected final static ResourceBundle m_resource = ResourceBundle.getBundle("org.miderio.tool.util.commandline");

    /**
     * キーに対応するメッセージを取得する<br>
     * キーがリソースに無い場合はキーそのものを返す
     * @param key
     * @return メッセージ
     */
    public static String getString(String key)
    {
        try{
            return m_resource.getString(key);
        }catch(MissingResourceException e){
            return key;
        }
    }
}
