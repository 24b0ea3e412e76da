/*
 * Produces lowercase hex MD5 strings for strings, byte arrays and files. Files are memory-mapped
 * and hashed in 10 MiB slices, with each slice's 32-character hex appended in order. As a result,
 * a file larger than 10 MiB yields a concatenation of slice digests, not one digest of the whole
 * file. Every path converts its digests through bufferToHex and appendHexPair.
 */
package com.aldero.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5File {
	// 每次只计算10M左右，避免out of memory 
	protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	/**
	 * Slice size in bytes: 10 * 1024 * 1024 = 10485760.
	 */
	protected static long SINGLE_CHECK = 10 * 1024 * 1024;
	
	public static String getFileMD5String(File file) throws IOException{
		FileInputStream in = new FileInputStream(file);
		FileChannel ch = in.getChannel();
		long length = file.length();
		
		long lastLength = 0;
		
		// Example: a 25 MiB file gives calNumber 2 full slices and lastLength 5 MiB, so three
		// digests and 96 hex characters. A file of exactly 10 MiB gives one digest, and an empty
		// file returns an empty string.
		long calNumber = length / SINGLE_CHECK;
		lastLength = length % SINGLE_CHECK;
		StringBuilder sb = new StringBuilder();
		try{
			for (long i=0; i<calNumber; i++){
				sb.append(getMD5String(ch, SINGLE_CHECK * i, SINGLE_CHECK));
			}//for
			
			if (lastLength != 0){
				sb.append(getMD5String(ch, SINGLE_CHECK * calNumber, lastLength));
			}//if
		}
		finally{
			// The channel and the stream are both closed even when mapping or hashing throws, and
			// close failures are ignored.
			if (ch != null) {
			      try {  
			    	  ch.close();  
			      } catch (IOException e) {  
			    	  
			      }  
			}  
			
			if (in != null) { 
			      try {  
			    	  in.close();  
			      } catch (IOException e) {  
			    	  
			      }  
			}  
		}
        
        return sb.toString();
	}

	
	private static String getMD5String(FileChannel ch, long startPos, long sizeLen) throws IOException{
		MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, startPos, sizeLen);
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(byteBuffer);
			return bufferToHex(messageDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			System.err.println(MD5File.class.getName()+ "初始化失败，MessageDigest不支持MD5Util。");
			e.printStackTrace();
		}
		// Reached only if MD5 is unavailable, in which case an empty string stands as this slice's
		// part.
		return "";
	}

	/**
	 * String.getBytes() encodes with the platform default charset.
	 */
	public static String getMD5String(String s) {
		return getMD5String(s.getBytes());
	}

	public static String getMD5String(byte[] bytes) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(bytes);
			return bufferToHex(messageDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			System.err.println(MD5File.class.getName()+ "初始化失败，MessageDigest不支持MD5Util。");
			e.printStackTrace();
		}
		return "";
	}

	private static String bufferToHex(byte bytes[]) {
		return bufferToHex(bytes, 0, bytes.length);
	}

	private static String bufferToHex(byte bytes[], int m, int n) {
		StringBuffer stringbuffer = new StringBuffer(2 * n);
		int k = m + n;
		for (int l = m; l < k; l++) {
			appendHexPair(bytes[l], stringbuffer);
		}
		return stringbuffer.toString();
	}

	private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
		// Masking before shifting drops the sign extension: byte -91 (0xA5) gives (0xA0)>>4 = 10,
		// which is 'a', and 0x5, which is '5'.
		char c0 = hexDigits[(bt & 0xf0) >> 4];
		char c1 = hexDigits[bt & 0xf];
		stringbuffer.append(c0);
		stringbuffer.append(c1);
	}

	private MD5File() {
	}

}
