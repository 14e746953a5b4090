package sinfo.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * ストリーム操作ユーティリティクラスです.
 * 
 */
public final class StreamUtil {
	
	private StreamUtil(){
		
	}
	
	/**
	 * ストリームから指定サイズ読みだします.<br>
	 * 
	 * 
	 * @param is ストリーム
	 * @param maxSize 読み出しサイズ
	 * @return ストリーム
	 * @throws IOException 入出力例外
	 */
	public static byte[] readStreamDataWithMaxSize(InputStream is, int maxSize)  throws IOException {

		byte[] buf = new byte[maxSize];
		// This is a single read call, so it may return fewer than maxSize bytes even when more are
		// pending. End of stream gives an empty array.
		int len = is.read(buf, 0, maxSize);
		
		if(len >= 0){
			byte[] readBuf = new byte[len];
			System.arraycopy(buf, 0, readBuf, 0, len);
			return readBuf;
		}
		return new byte[0];
	}
	
	/**
	 * ストリームから指定サイズ読み出します.<br>.
	 * 
	 * @param is ストリーム
	 * @param buf buf
	 * @param off offset
	 * @param len length
	 * @return 読み出したエントリーサイズ
	 * @throws IOException 入出力例外
	 */
	public static int readExactly(InputStream is, byte[] buf, int off, int len) throws IOException {
		int cursor = 0;
		// The loop keeps reading until len bytes have arrived. The result is below len only when
		// the stream ended first.
		while (cursor < len) {
			int r = is.read(buf, off + cursor, len - cursor);
			if (r < 0)
				break;
			if (r == 0)
				continue;
			cursor += r;
		}
		
		return cursor;
	}

	/**
	 * ストリームから「全て」のデータを読み出します.<br>
	 * (EOFとなるまで読み出し続けます).<br>
	 * EOFを返却したときに読み出したストリーム全体のサイズがオーバーフローした場合に、
	 * 自動的に単純なバッファを拡張します.<br>
	 * 本メソッドは巨大なサイズのファイルの読み出しは対応しません.
	 * 
	 * @param is 入力ストリーム
	 * @param initSize バッファの初期サイズ
	 * @return バイトバッファ
	 * @throws IOException 入出力例外
	 */
	public static ByteBuffer readStreamDataUntillEOF(InputStream is, int initSize)  throws IOException {
		int cursor = 0;
		byte [] buf = new byte[initSize];
		while(true){
			int r = is.read(buf, cursor, buf.length - cursor);
			if(r < 0) break;
			cursor += r;
			// The buffer is doubled as soon as it is full, so the next read always has room. For
			// example, initSize 4 grows to 8, then 16. initSize must be at least 1, because a
			// zero-length buffer doubles to zero.
			if(cursor == buf.length){
				byte[] tmpBuf = new byte[buf.length * 2];
				System.arraycopy(buf, 0, tmpBuf, 0, buf.length);
				buf = tmpBuf;
			}
		}
		
		// The returned buffer wraps the internal array with position 0 and limit equal to the byte
		// count. Its capacity may be larger than that count.
		return ByteBuffer.wrap(buf,  0, cursor);
	}
	
	/**
	 * ストリームを安全にクローズします
	 * @param is ストリーム
	 */
	public static void safeCloseStream(InputStream is){
		// Any exception from close is swallowed, so the caller cannot tell whether close
		// succeeded.
		if(is != null){
			try {
				is.close();
			} catch (Exception e) {
				// nop
			}
		}
	}
	
	/**
	 * ストリームを安全にクローズします
	 * @param is ストリーム
	 */
	public static void safeCloseStream(OutputStream is){
		if(is != null){
			try {
				is.close();
			} catch (Exception e) {
				// nop
			}
		}
	}
}
