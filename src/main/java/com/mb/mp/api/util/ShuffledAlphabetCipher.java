/*
 * Encrypts and decrypts strings with a polyalphabetic shift over a permuted alphabet. The
 * constructor permutes the alphabet with seeded pseudo-random swaps. crypt then maps each source
 * symbol to the symbol whose index is the sum of its own index, the key symbol's index and its
 * position, modulo the alphabet length. Decryption runs the same loop with reversed indexes, which
 * undoes the shift.
 */
package com.mb.mp.api.util;

public class ShuffledAlphabetCipher{
	private String alphabet;
	/**
	 * Constants of a linear congruential generator, used only by nextRandom to drive the shuffle.
	 */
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
		// Performs one swap per symbol, so the default 37-symbol alphabet gets 37 swaps; both
		// sides must use the same alphabet and seed to agree.
		this.alphabet = shuffle(alphabet,shuffleSeed,alphabet.length());
	}

	private char symbolAt(int offset, boolean reverse){
		int len = alphabet.length();
		// Reversed lookups count backwards, and the modulo folds an offset of len, which
		// indexOfSymbol can return, back to 0.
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
		// Multiplying in long keeps the product from wrapping as an int, and masking to 31 bits
		// keeps the result non-negative, so modulo len always gives a valid index.
		return (int) ((mult * (long)x + inc) & 0x7fffffffL);
	}
	
	public static void main(String[] args){
		ShuffledAlphabetCipher cipher = new ShuffledAlphabetCipher();
		
		String key = "BELLASO";
		final String encrypted = cipher.encrypt(key, "APPLE");
		
		cipher.decrypt(key, encrypted);
	}
	
	public String shuffle(String str, int seed, int cycles){
		StringBuffer buffer = new StringBuffer(str);
		int len = str.length();
		int firstState, secondState, firstIndex, secondIndex;
		
		for ( int i = 0; i < cycles; i++ ){
			firstState = nextRandom(seed);
			firstIndex = firstState % len;
			secondState = nextRandom(firstState);
			secondIndex = secondState % len;
			
			char symbol = buffer.charAt(firstIndex);
			buffer.setCharAt(firstIndex, buffer.charAt(secondIndex));
			buffer.setCharAt(secondIndex, symbol);
			
			// Chains the state so each swap continues from the previous draw.
			seed = secondState;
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
			
			int srcIndex = indexOfSymbol(srcStr.charAt(i), reverse);
			int keyIndex = indexOfSymbol(key.charAt(i % keyLen), false);
			// Any character outside the alphabet, such as a lowercase letter, makes the whole
			// result null; an empty key throws ArithmeticException when the source is not empty.
			if ( (srcIndex < 0) || (keyIndex < 0) ){
				dest = null; 
				break;
			}
			else{
				
				// With 37 symbols, source index 3, key index 5 and i 0, encryption gives 8;
				// decryption reads 37-8=29, computes (29+5)%37=34, then reverses to (37-34)%37=3.
				dest.append(
							symbolAt(
									 (srcIndex + keyIndex + i) % alphabetLen,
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
