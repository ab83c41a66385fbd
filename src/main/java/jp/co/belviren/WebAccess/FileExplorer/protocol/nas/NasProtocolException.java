/*
 * Wraps a cause in a NAS-specific StorageProtocolException; NasProtocolAxs rethrows connection
 * failures with it.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.nas;

import jp.co.belviren.WebAccess.FileExplorer.protocol.StorageProtocolException;

/**
 * NAS固有の例外です。
 */
public class NasProtocolException extends StorageProtocolException {

	private static final long serialVersionUID = 1L;

	/**
	 * causeのみを設定されたインスタンスを生成します。
	 * 
	 * @param tx
	 */
	public NasProtocolException(Throwable tx){
		super(tx);
	}
}
