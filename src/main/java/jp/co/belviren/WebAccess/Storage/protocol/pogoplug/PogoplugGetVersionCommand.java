/*
 * Command whose execute ignores the cookie and always returns null, so callers receive no response
 * object.
 */
package jp.co.belviren.WebAccess.Storage.protocol.pogoplug;

import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

public class PogoplugGetVersionCommand extends PogoplugCommand {

	@Override
	public CommandResponse execute(Protocol.CookieInfo cookie) {
		return null;
	}
}
