/*
 * Maps numeric command-type codes to localized help texts and prints the text for a parsed
 * command. The static block fills one shared table when the class loads, reading each text through
 * MessagesCommandLine. show asks the CommandParser for its type code and looks it up. It prints
 * the matching entry, or the help-command text when the code has no entry. Codes come in blocks
 * per command family, for example 20–25 for gsc and 110–115 for table commands.
 */
package org.miderio.tool.commandline.action;

import java.util.HashMap;

import org.miderio.tool.util.CommandParser;
import org.miderio.tool.util.MessagesCommandLine;

public class HelpActions
{
    /**
     * Shared by all instances and filled only by the static initializer, so each text is fetched
     * once at class load and later lookups read the stored strings.
     */
    protected final static HelpMap helpSet = new HelpMap();
 
    static{
        // Instance コマンドのメッセージ
        helpSet.put(10, MessagesCommandLine.getString("cui.help.instance.add"));
        helpSet.put(11, MessagesCommandLine.getString("cui.help.instance.drop"));
        helpSet.put(12, MessagesCommandLine.getString("cui.help.instance.show"));
        helpSet.put(13, MessagesCommandLine.getString("cui.help.instance.set"));
        helpSet.put(14, MessagesCommandLine.getString("cui.help.instance.set"));

        // GSC コマンドのメッセージ
        helpSet.put(20, MessagesCommandLine.getString("cui.help.gsc.create"));
        helpSet.put(21, MessagesCommandLine.getString("cui.help.gsc.drop"));
        helpSet.put(22, MessagesCommandLine.getString("cui.help.gsc.show"));
        helpSet.put(23, MessagesCommandLine.getString("cui.help.gsc.dump"));
        helpSet.put(24, MessagesCommandLine.getString("cui.help.gsc.restore"));
        helpSet.put(25, MessagesCommandLine.getString("cui.help.gsc.check"));

        // DB コマンドのメッセージ
        helpSet.put(30, MessagesCommandLine.getString("cui.help.db.create"));
        helpSet.put(31, MessagesCommandLine.getString("cui.help.db.drop"));
        helpSet.put(32, MessagesCommandLine.getString("cui.help.db.restore"));
        helpSet.put(33, MessagesCommandLine.getString("cui.help.db.show"));
        helpSet.put(34, MessagesCommandLine.getString("cui.help.db.instance.create"));
        helpSet.put(35, MessagesCommandLine.getString("cui.help.db.instance.delete"));

        // USER コマンドのメッセージ
        helpSet.put(41, MessagesCommandLine.getString("cui.help.user.create"));
        helpSet.put(42, MessagesCommandLine.getString("cui.help.user.drop"));
        helpSet.put(43, MessagesCommandLine.getString("cui.help.user.show"));

        // Config コマンドのメッセージ
        helpSet.put(50, MessagesCommandLine.getString("cui.help.config.create"));
        helpSet.put(51, MessagesCommandLine.getString("cui.help.config.drop"));
        helpSet.put(52, MessagesCommandLine.getString("cui.help.config.show"));
        helpSet.put(53, MessagesCommandLine.getString("cui.help.config.set"));
        helpSet.put(54, MessagesCommandLine.getString("cui.help.config.copy"));

        // Hash コマンドのメッセージ
        helpSet.put(60, MessagesCommandLine.getString("cui.help.hash.create"));
        helpSet.put(61, MessagesCommandLine.getString("cui.help.hash.drop"));
        helpSet.put(62, MessagesCommandLine.getString("cui.help.hash.show"));
    
        // BrokenLog コマンドのメッセージ
        helpSet.put(70, MessagesCommandLine.getString("cui.help.brokenlog.show"));
        helpSet.put(71, MessagesCommandLine.getString("cui.help.brokenlog.clear"));
    
        // DB Access コマンドのメッセージ
        helpSet.put(100, MessagesCommandLine.getString("cui.help.db.open"));
        helpSet.put(101, MessagesCommandLine.getString("cui.help.db.close"));
        helpSet.put(111, MessagesCommandLine.getString("cui.help.table.part"));
        helpSet.put(112, MessagesCommandLine.getString("cui.help.table2.part"));
        helpSet.put(113, MessagesCommandLine.getString("cui.help.table.unpart"));
        // Insertion order does not matter: 110 is put after 111–113, but lookup is by key only.
        helpSet.put(110, MessagesCommandLine.getString("cui.help.table.show"));
        helpSet.put(114, MessagesCommandLine.getString("cui.help.table.column.show"));
        helpSet.put(115, MessagesCommandLine.getString("cui.help.table.repart"));
    
        // Priority コマンドのメッセージ
        helpSet.put(120, MessagesCommandLine.getString("cui.help.priority.set"));
        helpSet.put(121, MessagesCommandLine.getString("cui.help.priority.show"));

        // SHOW COMMAND コマンドのメッセージ
        helpSet.put(99, MessagesCommandLine.getString("cui.help.command.show"));

    }
    
    /**
     * 引数の値に応じたヘルプの表示
     * 該当するヘルプが無い場合は help コマンドのヘルプを表示する
     */
    public void show(CommandParser cp) {
        // getString boxes the type code into the same Integer key that the static block stored, so
        // a type of 21 yields the gsc drop text.
        String command = helpSet.getString( cp.getType() );
        // A code with no entry, such as 0 or 40, makes the map return null and falls back to the
        // generic help text.
        if (command == null) {
            System.out.println( MessagesCommandLine.getString( "cui.help.help.show" ) );
            return;
        }
        System.out.println( command );
    }

    /**
     * Raw HashMap wrapper whose int-keyed put and getString helpers keep the keys Integer and the
     * values String, so callers never box keys themselves.
     */
    static class HelpMap extends HashMap {

        public String getString(int key)
        {
            // The int is boxed to an Integer equal to the key that put stored; an absent key
            // yields null, which show checks for.
            return (String)get(key);
        }
        
        public String put(int key, String command){
            // Boxing with Integer.valueOf makes this call resolve to the inherited
            // HashMap.put(Object, Object); passing the int directly would pick this same overload
            // and recurse without end. Returns the text previously stored under the key, or null.
            return (String)put(Integer.valueOf(key), command);
        }
    }

}
