package com.mb.mp.api.util;

public class ShuffledAlphabetCipher{
	private String alphabet;
	private int mult = 1103515245;
	private int inc = 12345;
	
	public ShuffledAlphabetCipher(){
		this(11);
	}
	
	public ShuffledAlphabetCipher(int shuffleSeed){
		this("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.",shuffleSeed);
	}
	
	public ShuffledAlphabetCipher(String alphabet){
		this(alphabet, 11);
	}
	
	public ShuffledAlphabetCipher(String alphabet, int shuffleSeed){
		this.alphabet = shuffle(alphabet,shuffleSeed,alphabet.length());
	}

	private char symbolAt(int offset, boolean reverse){
		int len = alphabet.length();
		offset = reverse ? ((len - offset) % len) : offset;
		return alphabet.charAt(offset);
	}

	private int indexOfSymbol(char symbol, boolean reverse){
		int len = alphabet.length();
		int offset = alphabet.indexOf(symbol);
		if ( offset < 0 ) return offset;
		return reverse ? (len - offset) : offset;
	}
	
	private int nextRandom(int x){
		return (int) ((mult * (long)x + inc) & 0x7fffffffL);
	}
	
	public static void main(String[] args){
		ShuffledAlphabetCipher cipher = new ShuffledAlphabetCipher();
		
		String original = "BELLASO";
		final String dest = cipher.encrypt(original, "APPLE");
		
		cipher.decrypt(original, dest);
	}
	
	public String shuffle(String str, int seed, int cycles){
		StringBuffer buffer = new StringBuffer(str);
		int len = str.length();
		int n1, n3, i2, i4;
		
		for ( int i = 0; i < cycles; i++ ){
			n1 = nextRandom(seed);
			i2 = n1 % len;
			n3 = nextRandom(n1);
			i4 = n3 % len;
			
			char symbol = buffer.charAt(i2);
			buffer.setCharAt(i2, buffer.charAt(i4));
			buffer.setCharAt(i4, symbol);
			
			seed = n3;
		}
		return buffer.toString();
	}
	
	public String encrypt(String secret, final String original){
		return crypt(false, secret, original);
	}
	
	public String crypt(boolean reverse, final String key, final String srcStr){
		StringBuilder dest = new StringBuilder();
		int alphabetLen = alphabet.length();
		int srcStrLen = srcStr.length();
		int keyLen = key.length();
		
		for ( int i = 0; i < srcStrLen; i ++ ){
			
			int si = indexOfSymbol(srcStr.charAt(i), reverse);
			int ki = indexOfSymbol(key.charAt(i % keyLen), false);
			if ( (si < 0) || (ki < 0) ){
				dest = null; 
				break;
			}
			else{
				
				dest.append(
							symbolAt(
									 (si + ki + i) % alphabetLen,
									 reverse
									)
						   );				
			}
		}
		
		// dest is only a "full-sized" string (so something meant to consume "srcString" entirely) on success
		return (dest != null) && (dest.length() == srcStrLen) ? dest.toString() : null;
	}	
	
	public String decrypt(String secret, final String encrypted){
		return crypt(true, secret, encrypted);
	}
}
