/*
 * Wraps an underlying failure as a StorageProtocolException raised by this protocol's code.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.pogoplug;

import jp.co.belviren.WebAccess.FileExplorer.protocol.StorageProtocolException;

public class PogoplugProtocolException extends StorageProtocolException {

	public PogoplugProtocolException(Throwable e) {
		super(e);
	}

	private static final long serialVersionUID = 1L;

}
