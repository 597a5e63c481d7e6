/*
 * Fills numbered {n} markers in a fixed template with values set by position. set stores each
 * value under its number as text, and toString rebuilds the result from the unchanged template
 * each time, so values can be changed and the text rendered again.
 */
package org.miderio.tool.util;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字列テンプレートの {n} (n は 1 から) の位置に値を置換する<br>
 * テンプレート自体は変更しないので、値を設定し直して何度でも使える
 */
public class StringReplaceUtil
{
    /** 置換位置を表す {n} */
    protected final static Pattern MARKER = Pattern.compile("\\{(\\d+)\\}");

    protected String m_template;

    /** 置換位置の番号と値 */
    protected HashMap m_values = new HashMap();

    public StringReplaceUtil(String template)
    {
        m_template = template;
    }

    /**
     * n 番目の置換位置に値を設定する
     * @param n 置換位置 (1 から)
     * @param value 値
     */
    public void set(int n, String value)
    {
        m_values.put(String.valueOf(n), value);
    }

    /**
     * これまでに設定された値で置換した文字列を返す<br>
     * 値の無い置換位置はそのまま残す
     */
    public String toString()
    {
        Matcher m = MARKER.matcher(m_template);
        StringBuffer ret = new StringBuffer();
        while (m.find()) {
            String value = (String)m_values.get(m.group(1));
            // quoteReplacement keeps any $ or \ in a value literal. A marker with no value is
            // written back as its own text.
            m.appendReplacement(ret, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        m.appendTail(ret);
        return ret.toString();
    }
}
