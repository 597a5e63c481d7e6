/*
 * Turns the command-line words into a command type with CommandParser and passes it to
 * HelpActions, which prints the help.
 */
package org.miderio.tool.commandline;

import org.miderio.tool.commandline.action.HelpActions;
import org.miderio.tool.util.CommandParser;

/**
 * コマンドラインツールの起動<br>
 * 例: help create db
 */
public class Main
{
    public static void main(String[] args)
    {
        new HelpActions().show(new CommandParser(args));
    }
}
