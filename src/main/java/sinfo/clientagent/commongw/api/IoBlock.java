package sinfo.clientagent.commongw.api;

/**
 * A block of wire data.
 */
public class IoBlock {

	private byte[] data;

	public IoBlock(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
