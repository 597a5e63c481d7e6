/*
 * Tests the help command end to end and the parser's rules. run calls Main.main with System.out
 * redirected into a buffer and returns what was printed, while type asks CommandParser directly
 * for a type number. Several tests read HelpActions.helpSet and check it against the commandline
 * resource bundle.
 */
package org.miderio.tool.commandline.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;

import org.junit.Test;
import org.miderio.tool.commandline.Main;
import org.miderio.tool.util.CommandParser;

public class HelpActionsTest
{
    /** 起動 (main) が表示する文字列 */
    protected String run(String... words)
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer, and the finally block restores the real
        // System.out so that a failing main does not leave later tests writing into this buffer.
        System.setOut(new PrintStream(buf, true));
        try{
            Main.main(words);
        }finally{
            System.setOut(out);
        }
        return buf.toString();
    }

    protected int type(String... words)
    {
        return new CommandParser(words).getType();
    }

    @Test
    public void helpOfCommand()
    {
        assertEquals("create db\n  Creates the database on every server of the instance.\n", run("help", "create", "db"));
    }

    @Test
    public void unknownCommandShowsGeneralHelp()
    {
        String general = run("help");
        assertTrue(general.startsWith("help <command>\n"));
        // A misspelt verb gives type -1, so the output must equal the general help printed for a
        // bare "help".
        assertEquals(general, run("help", "creat", "db"));
    }

    @Test
    public void everyHelpHasItsOwnText()
    {
        HashSet texts = new HashSet(HelpActions.helpSet.values());
        // 13 と 14 は同じテキスト
        assertEquals(HelpActions.helpSet.size() - 1, texts.size());
        Iterator iter = texts.iterator();
        while(iter.hasNext()){
            String text = (String)iter.next();
            assertFalse(text, text.startsWith("cui.help."));
        }
    }

    @Test
    public void parserRules()
    {
        assertEquals(114, type("help", "SHOW  Table", " column "));
        assertEquals(30, type(" help create\tdb"));
        assertNull(HelpActions.helpSet.getString(type("help", "db", "create")));
        assertNull(HelpActions.helpSet.getString(type("help")));
        // どのキーも「最後の語 + その前の語」で入力すると、そのキーのテキストになる
        ResourceBundle bundle = ResourceBundle.getBundle("org.miderio.tool.util.commandline");
        Iterator iter = bundle.keySet().iterator();
        while(iter.hasNext()){
            String key = (String)iter.next();
            if (key.equals("cui.help.help.show")) {
                continue;
            }
            String words = key.substring("cui.help.".length());
            int verb = words.lastIndexOf('.');
            // Rebuilds the typed command from a key by moving its last dot-separated word to the
            // front, e.g. the key "cui.help.db.create" gives "help create db".
            String typed = "help " + words.substring(verb + 1) + " " + words.substring(0, verb).replace('.', ' ');
            assertEquals(key, bundle.getString(key), HelpActions.helpSet.getString(type(typed)));
        }
    }
}
