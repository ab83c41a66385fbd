/*
 * Fills the logout slot of the command interface: execute contacts no server and returns null, so
 * callers must handle a null response.
 */
package jp.co.belviren.WebAccess.Storage.protocol.pogoplug;

import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

public class PogoplugLogoutCommand extends PogoplugCommand {

	@Override
	public CommandResponse execute(Protocol.CookieInfo cookie) {
		/*
		 * No logout request is sent.
		 */
		return null;
	}

}
