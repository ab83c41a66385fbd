/*
 * A command whose execute always returns null and sends no request.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.pogoplug;

import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;

public class PogoplugPurgeCommand extends PogoplugCommand {
	@Override
	public CommandResponse execute() {
		return null;
	}
}
