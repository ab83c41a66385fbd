/*
 * Stands for logging out but sends no request: execute returns null.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.pogoplug;

import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;

public class PogoplugLogoutCommand extends PogoplugCommand {

    @Override
    public CommandResponse execute() {
        return null;
    }

}
