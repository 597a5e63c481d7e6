/*
 * Joins the command-line words into one lowercase, single-spaced phrase, drops a leading "help ",
 * and looks that phrase up in a static table of command phrases to get an integer type, or -1 when
 * nothing matches. The table is filled once when the class loads. Each instance works out its type
 * in the constructor, and getType only reads it.
 */
package org.miderio.tool.util;

import java.util.HashMap;

/**
 * 入力されたコマンドを解析し、コマンドのタイプ番号を求める<br>
 * コマンドは動詞を先頭に入力する (例: create db)。大文字小文字と余分な空白は区別しない<br>
 * 先頭の help は読み飛ばし、その後のコマンドのタイプ番号とする
 */
public class CommandParser
{
    /** コマンドとタイプ番号の対応 */
    protected final static HashMap typeMap = new HashMap();

    static{
        // Instance コマンド
        typeMap.put("add instance", 10);
        typeMap.put("drop instance", 11);
        typeMap.put("show instance", 12);
        typeMap.put("set instance", 13);

        // GSC コマンド
        typeMap.put("create gsc", 20);
        typeMap.put("drop gsc", 21);
        typeMap.put("show gsc", 22);
        typeMap.put("dump gsc", 23);
        typeMap.put("restore gsc", 24);
        typeMap.put("check gsc", 25);

        // DB コマンド
        typeMap.put("create db", 30);
        typeMap.put("drop db", 31);
        typeMap.put("restore db", 32);
        typeMap.put("show db", 33);
        typeMap.put("create db instance", 34);
        typeMap.put("delete db instance", 35);

        // USER コマンド
        typeMap.put("create user", 41);
        typeMap.put("drop user", 42);
        typeMap.put("show user", 43);

        // Config コマンド
        typeMap.put("create config", 50);
        typeMap.put("drop config", 51);
        typeMap.put("show config", 52);
        typeMap.put("set config", 53);
        typeMap.put("copy config", 54);

        // Hash コマンド
        typeMap.put("create hash", 60);
        typeMap.put("drop hash", 61);
        typeMap.put("show hash", 62);

        // BrokenLog コマンド
        typeMap.put("show brokenlog", 70);
        typeMap.put("clear brokenlog", 71);

        // DB Access コマンド
        typeMap.put("open db", 100);
        typeMap.put("close db", 101);
        typeMap.put("show table", 110);
        typeMap.put("part table", 111);
        typeMap.put("part table2", 112);
        typeMap.put("unpart table", 113);
        typeMap.put("show table column", 114);
        typeMap.put("repart table", 115);

        // Priority コマンド
        typeMap.put("set priority", 120);
        typeMap.put("show priority", 121);

        // SHOW COMMAND コマンド
        typeMap.put("show command", 99);
    }

    /** コマンドのタイプ番号 (該当するコマンドが無い場合は -1) */
    protected int m_type = -1;

    /**
     * @param words 入力された語
     */
    public CommandParser(String[] words)
    {
        // Joining before trimming and collapsing whitespace makes tabs and extra spaces inside or
        // between words count as one space, e.g. {"help","SHOW  Table"," column "} becomes "help
        // show table column".
        String command = String.join(" ", words).trim().toLowerCase().replaceAll("\\s+", " ");
        // The trailing space is required, so a bare "help" stays "help", matches no key and leaves
        // the type at -1.
        if (command.startsWith("help ")) {
            command = command.substring(5);
        }
        // Only the exact phrase matches and word order matters, so "db create" gives -1 while
        // "create db" gives 30.
        Integer type = (Integer)typeMap.get(command);
        if (type != null) {
            m_type = type.intValue();
        }
    }

    public int getType()
    {
        return m_type;
    }
}
