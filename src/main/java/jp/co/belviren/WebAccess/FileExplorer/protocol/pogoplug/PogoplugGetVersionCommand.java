/*
 * A command whose execute() sends no request and returns null to every caller.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.pogoplug;

import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;

public class PogoplugGetVersionCommand extends PogoplugCommand {
	@Override
	public CommandResponse execute() {
		return null;
	}

}
