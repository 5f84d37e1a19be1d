/*
 * Wraps a stream, XORing each byte read with a repeating key and counting bytes from a chosen
 * start position. An optional deadline, an absolute position, caps how far reads and skips may go.
 * Skips advance the key index by the skipped count, so decoding stays aligned with the bytes. The
 * state-changing methods synchronize on the instance, so the position, key index and deadline
 * change together.
 */
package com.mb.mp.api.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class XorInputStream extends InputStream{

	private InputStream _source = null;
	private byte[] _key = null;
	/**
	 * Index of the key byte for the next data byte.
	 */
	private int _keyPos = 0;
	private long _position = 0;
	/**
	 * Values of zero or below mean no limit, since every check tests for greater than zero.
	 */
	private long _deadLine = -1;
	
	public XorInputStream(File file)throws FileNotFoundException{
		this(new FileInputStream(file));
	}
	
	public XorInputStream(InputStream source){
		this(source, 0);
	}
	
	public XorInputStream(InputStream source, long startAt){
		_source = source;
		_position = startAt;
	}
	
	private void applyKey(final byte[] buffer, int from, int to){
		if ( (_key == null) || (_key.length < 1) ) return;
		while ( from < to ){
			// Wraps lazily, so a key run continues across separate reads.
			if (_keyPos >= _key.length) {
				_keyPos = 0;
			}
			// XOR is its own inverse, so the same key both encodes and decodes.
			buffer[from] = (byte)( (buffer[from] & 0xff) ^ (_key[_keyPos] & 0xff) );
			from ++;
			_keyPos ++;
		}
	}
	
	public long getPosition(){ return _position; }

	public void seek(long position)throws IOException{
		synchronized ( this ){
			// Only forward moves are possible because the source is skipped, never rewound.
			if ( position < _position ){
				throw new IOException("can NOT move backward");
			}
			if ( position != _position ){
				long toBeSkipped = position - _position;
				long skipped = _source.skip(toBeSkipped);
				if ( skipped != toBeSkipped ){
					throw new IOException(String.format("skip failed: %s/%s", skipped, toBeSkipped));
				}
				_position = position;
				if ( (_key != null) && (_key.length > 0) ){
					// With a key of length 4, _keyPos 3 and 6 bytes skipped, the index becomes
					// (3+6)%4=1.
					_keyPos = (int)((_keyPos + toBeSkipped) % _key.length);
				}
			}
		}
	}
	
	/**
	 * Resets the key index, so the key starts at the next byte read regardless of position.
	 */
	public void setKey(final byte[] key){ _key = key; _keyPos = 0; }
	
	public long getDeadLine(){ return _deadLine; }
	
	public long setDeadLine(long deadLine){ synchronized(this){_deadLine = deadLine; return _deadLine;} }
	
	public long setRelativeDeadLine(long deadLine){ 
														synchronized ( this ){
															// A negative argument disables the limit; otherwise
															// the deadline is position plus argument, e.g.
															// 100+50=150. An argument of 0 at position 0 also
															// yields no limit.
															if ( deadLine < 0 ) _deadLine = deadLine;
															else{
																_deadLine = _position + deadLine;
															}
															return _deadLine;
														}
													}
	
	public void clearKey(){ _key = null; _keyPos = 0; }
	
	@Override
	public void close(){
		synchronized(this){
			try{ 
				if ( _source != null ) _source.close(); 
			}
			catch(Throwable t){}
			finally{ _source = null; }
		}
	}
	
	@Override
	public int read()throws IOException{
		byte[] bytes = new byte[1];
		// A result of zero is treated like end of stream.
		if ( read(bytes) <= 0 ) return -1;
		return bytes[0] & 0xff;
	}
	
	@Override
	public int read(byte[] buffer)throws IOException{
		return read(buffer, 0, buffer.length);
	}
	
	@Override
	public int read(byte[] buffer, int offset, int len)throws IOException{
		synchronized(this){
			int avail = len;
			if ( _deadLine > 0 ){
				// For example, deadline 150, position 140 and len 64 cap the read at 10 bytes.
				avail = (int)(_deadLine - _position);
			}
			if ( avail <= 0 ){ return -1; }
			if ( len > avail ){ len = avail; }
			int read = _source.read(buffer, offset, len);
			if ( read > 0 ){ 
				_position += read; 
				applyKey(buffer, offset, offset + read);
			}
			return read;
		}
	}
	
	@Override
	public long skip(long n)throws IOException{
		synchronized(this){
			System.out.println(String.format("skip n(%s), _deadLine(%s), _position(%s)", n, _deadLine, _position));
			long max = n;
			if ( _deadLine > 0 ){
				max = _deadLine - _position;
			}
			// Being past the deadline throws instead of returning 0.
			if ( max < 0 ) throw new IOException("invalid max: " + max);
			if ( n > max ) n = max;
			if ( n == 0 ) return 0;
			long skipped = _source.skip(n);
			if ( skipped >= 0 ) _position += skipped;
			if ( (_key != null) && (_key.length > 0) ){
				_keyPos = (_keyPos + (int)skipped) % _key.length;
			}
			return skipped;
		}
	}
}
