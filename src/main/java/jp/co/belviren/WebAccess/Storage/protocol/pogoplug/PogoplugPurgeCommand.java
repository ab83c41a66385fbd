/*
 * The execute method ignores its cookie and returns null without making any request.
 */
package jp.co.belviren.WebAccess.Storage.protocol.pogoplug;

import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

public class PogoplugPurgeCommand extends PogoplugCommand {

	@Override
	public CommandResponse execute(Protocol.CookieInfo cookie) {
		return null;
	}
}
